/*
 * Test side of the serial link to the printer stand-in (com.priberix.stubs.printer.PrinterSerialLink):
 * opens a pseudo-terminal pair, puts the master's descriptor into the given FileDescriptor and
 * returns the slave's path, which the host opens as its serial port. The slave is also held open
 * here, so the master reads no hang-up before the host opens it. Built by the Maven build with gcc
 * into target/native.
 */
#define _GNU_SOURCE
#include <fcntl.h>
#include <jni.h>
#include <stdlib.h>
#include <unistd.h>

JNIEXPORT jstring JNICALL Java_com_priberix_stubs_printer_PrinterSerialLink_open(JNIEnv *env, jclass cls, jobject master)
{
    int fd = posix_openpt(O_RDWR | O_NOCTTY);
    if (fd < 0 || grantpt(fd) != 0 || unlockpt(fd) != 0)
        return NULL;
    const char *slave = ptsname(fd);
    if (slave == NULL || open(slave, O_RDWR | O_NOCTTY) < 0)
        return NULL;
    jclass fdClass = (*env)->GetObjectClass(env, master);
    (*env)->SetIntField(env, master, (*env)->GetFieldID(env, fdClass, "fd", "I"), fd);
    return (*env)->NewStringUTF(env, slave);
}
