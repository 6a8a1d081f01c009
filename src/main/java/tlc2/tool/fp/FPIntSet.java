package tlc2.tool.fp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tlc2.tool.distributed.FPIntSetRMI;

/**
 * A set of 64-bit fingerprints, each with an int status, exported over Java RMI on construction.
 * Clients reach it through FPIntSet_Stub and FPIntSet_Skel. The methods are synchronized because
 * RMI calls arrive on several threads.
 */
public class FPIntSet extends UnicastRemoteObject implements FPIntSetRMI {
    private static final long serialVersionUID = 1L;

    /** The status of each fingerprint in the set. */
    private final Map<Long, Integer> statuses = new HashMap<>();
    /** The fingerprints marked leveled. */
    private final Set<Long> leveled = new HashSet<>();
    /** The filename of the last checkpoint begun, whose files exit(true) deletes; null if none. */
    private String chkptName;

    public FPIntSet() throws RemoteException {
        super();
    }

    public synchronized boolean allLeveled() {
        return leveled.containsAll(statuses.keySet());
    }

    /**
     * The file holds the number of fingerprints, then each fingerprint with its status, then the
     * number of leveled marks and each marked fingerprint.
     */
    public synchronized void beginChkpt(final String filename) throws IOException {
        try (DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(Files.newOutputStream(Paths.get(filename + ".tmp"))))) {
            out.writeInt(statuses.size());
            for (Map.Entry<Long, Integer> entry : statuses.entrySet()) {
                out.writeLong(entry.getKey());
                out.writeInt(entry.getValue());
            }
            out.writeInt(leveled.size());
            for (long fp : leveled) {
                out.writeLong(fp);
            }
        }
        chkptName = filename;
    }

    /** Throws NoSuchFileException when no checkpoint was begun under filename. */
    public synchronized void commitChkpt(final String filename) throws IOException {
        Files.move(Paths.get(filename + ".tmp"), Paths.get(filename + ".chkpt"),
                StandardCopyOption.REPLACE_EXISTING);
    }

    public synchronized void exit(final boolean cleanup) throws IOException {
        unexportObject(this, true);
        if (cleanup && chkptName != null) {
            Files.deleteIfExists(Paths.get(chkptName + ".tmp"));
            Files.deleteIfExists(Paths.get(chkptName + ".chkpt"));
        }
    }

    public synchronized int getStatus(final long fp) {
        return statuses.getOrDefault(fp, 0);
    }

    /** Throws NoSuchFileException, with the set unchanged, when there is no checkpoint. */
    public synchronized void recover(final String filename) throws IOException {
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(Files.newInputStream(Paths.get(filename + ".chkpt"))))) {
            statuses.clear();
            leveled.clear();
            for (int n = in.readInt(); n > 0; n--) {
                statuses.put(in.readLong(), in.readInt());
            }
            for (int n = in.readInt(); n > 0; n--) {
                leveled.add(in.readLong());
            }
        }
    }

    public synchronized void setLeveled(final long fp) {
        leveled.add(fp);
    }

    public synchronized int setStatus(final long fp, final int status) {
        final Integer previous = statuses.put(fp, status);
        return previous == null ? 0 : previous;
    }
}
