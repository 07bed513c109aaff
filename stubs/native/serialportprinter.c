/*
 * Stand-in for libserialportprinter, the native part of rego's SerialPort
 * (rego.printlib.printdeviceorganizer.interacion.SerialPort): open() opens a serial device in raw
 * mode at the given baud rate and hands its descriptor to Java; close() closes it. Built by the
 * Maven build with gcc into target/native.
 */
#define _DEFAULT_SOURCE
#include <fcntl.h>
#include <jni.h>
#include <termios.h>
#include <unistd.h>

static int port_fd = -1;

static speed_t speed_of(jint baudrate)
{
    switch (baudrate) {
    case 1200: return B1200;
    case 2400: return B2400;
    case 4800: return B4800;
    case 9600: return B9600;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    default: return B0;
    }
}

/* private static native FileDescriptor open(String path, int baudrate, int flags, int flowctl) */
JNIEXPORT jobject JNICALL Java_rego_printlib_printdeviceorganizer_interacion_SerialPort_open(
        JNIEnv *env, jclass cls, jstring path, jint baudrate, jint flags, jint flowctl)
{
    speed_t speed = speed_of(baudrate);
    struct termios tio;
    if (speed == B0)
        return NULL;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(name, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (fd < 0)
        return NULL;
    if (tcgetattr(fd, &tio) != 0) {
        close(fd);
        return NULL;
    }
    cfmakeraw(&tio);
    cfsetispeed(&tio, speed);
    cfsetospeed(&tio, speed);
    if (flowctl)
        tio.c_cflag |= CRTSCTS;
    else
        tio.c_cflag &= ~CRTSCTS;
    if (tcsetattr(fd, TCSANOW, &tio) != 0) {
        close(fd);
        return NULL;
    }
    if (port_fd >= 0)
        close(port_fd);
    port_fd = fd;

    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject descriptor = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
    (*env)->SetIntField(env, descriptor, (*env)->GetFieldID(env, fdClass, "fd", "I"), fd);
    return descriptor;
}

/* private static native void close() */
JNIEXPORT void JNICALL Java_rego_printlib_printdeviceorganizer_interacion_SerialPort_close(JNIEnv *env, jclass cls)
{
    if (port_fd >= 0) {
        close(port_fd);
        port_fd = -1;
    }
}
