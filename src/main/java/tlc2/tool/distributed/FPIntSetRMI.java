package tlc2.tool.distributed;

import java.io.IOException;
import java.rmi.Remote;

/**
 * The remote interface of a fingerprint set: 64-bit fingerprints, each with an int status and a
 * leveled mark. FPIntSet_Stub implements it on the client; its method order and signatures are
 * those of the stub's and skeleton's operation tables.
 */
public interface FPIntSetRMI extends Remote {
    /** True when every fingerprint in the set is marked leveled. */
    boolean allLeveled() throws IOException;

    /** Writes the set to filename + ".tmp". */
    void beginChkpt(String filename) throws IOException;

    /** Makes the checkpoint begun under filename the current one, filename + ".chkpt". */
    void commitChkpt(String filename) throws IOException;

    /** Stops serving calls; with cleanup, also deletes the files of the last checkpoint. */
    void exit(boolean cleanup) throws IOException;

    /** The status of fp, or 0 when fp is not in the set. */
    int getStatus(long fp) throws IOException;

    /** Replaces the set's contents with those of filename + ".chkpt". */
    void recover(String filename) throws IOException;

    /** Marks fp as leveled. */
    void setLeveled(long fp) throws IOException;

    /** Records status for fp, adding fp when new, and returns its previous status (0 if new). */
    int setStatus(long fp, int status) throws IOException;
}
