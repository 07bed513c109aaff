/** Stand-in for amomo's DBFactory: opens a LevelDB in the app's files directory with org.iq80.leveldb. */
package im.amomo.leveldb;

import android.content.Context;

import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

import java.io.File;
import java.io.IOException;

public class DBFactory {

    /** Opens (creating if missing) the database directory filesDir/name. */
    public static LevelDB open(Context context, String name) throws IOException {
        File dir = new File(context.getFilesDir(), name);
        return new LevelDB(Iq80DBFactory.factory.open(dir, new Options().createIfMissing(true)));
    }
}
