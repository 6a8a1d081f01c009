/*
 * Exercises an FPIntSet over RMI: each test exports a fresh set, calls it through the stub from
 * RemoteObject.toStub, and unexports it afterwards unless exit already did. The tests cover status
 * and leveled bookkeeping, the begin, commit and recover cycle of a checkpoint, and exit with and
 * without cleanup. They also make raw calls by operation number through the stub's RemoteRef,
 * which the skeleton must accept or reject. A last check runs every call once with the stub's
 * default invoke and once with useNewInvoke forced off, and requires the same results.
 */
package tlc2.tool.fp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.rmi.NoSuchObjectException;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.SkeletonMismatchException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import tlc2.tool.distributed.FPIntSetRMI;

/**
 * Calls an exported FPIntSet through its FPIntSet_Stub, over the JDK's RMI runtime and
 * FPIntSet_Skel.
 */
public class FPIntSetTest {
    /**
     * The interface hash that calls by operation number carry, which the skeleton compares before
     * dispatching.
     */
    private static final long INTERFACE_HASH = 252358274733758803L;

    /**
     * Checkpoint files go in a fresh folder per test, so runs never see each other's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** A stub and skeleton out of step can leave a call waiting for a reply that never comes. */
    @Rule
    public Timeout timeout = Timeout.seconds(20);

    private FPIntSet set;
    private FPIntSetRMI stub;

    @Before
    public void export() throws Exception {
        set = new FPIntSet();
        stub = (FPIntSetRMI) RemoteObject.toStub(set);
    }

    @After
    public void unexport() {
        try {
            // unexportObject throws NoSuchObjectException when the set is no longer exported.
            FPIntSet.unexportObject(set, true);
        } catch (NoSuchObjectException alreadyUnexported) {
            // exit() unexported it
        }
    }

    @Test
    public void setStatusReturnsThePreviousStatusAndGetStatusReadsItBack() throws Exception {
        assertTrue(stub instanceof FPIntSet_Stub);
        // A new fingerprint reports 0, and overwriting 1 returns its old status 5; fingerprint 3
        // was never set, so it reads as 0.
        assertEquals(0, stub.setStatus(1L, 5));
        assertEquals(0, stub.setStatus(-2L, 7));
        assertEquals(5, stub.setStatus(1L, 6));
        assertEquals(6, stub.getStatus(1L));
        assertEquals(7, stub.getStatus(-2L));
        assertEquals(0, stub.getStatus(3L));
    }

    @Test
    public void allLeveledOnlyOnceEveryFingerprintIsMarked() throws Exception {
        // With no fingerprints, containsAll over an empty key set makes this true.
        assertTrue(stub.allLeveled());
        stub.setStatus(1L, 1);
        stub.setStatus(2L, 1);
        stub.setLeveled(1L);
        assertFalse(stub.allLeveled());
        stub.setLeveled(2L);
        assertTrue(stub.allLeveled());
    }

    @Test
    public void checkpointRoundTripAndItsErrors() throws Exception {
        final String name = new File(folder.getRoot(), "set").getPath();
        stub.setStatus(1L, 4);
        stub.setStatus(2L, 9);
        stub.setLeveled(1L);
        stub.beginChkpt(name);
        stub.commitChkpt(name);
        stub.setStatus(1L, 0);
        stub.setStatus(3L, 3);
        stub.setLeveled(2L);
        // Recovery drops fingerprint 3 and the later leveled mark on 2, so only 1 stays leveled
        // and allLeveled is false.
        stub.recover(name);
        assertEquals(4, stub.getStatus(1L));
        assertEquals(9, stub.getStatus(2L));
        assertEquals(0, stub.getStatus(3L));
        assertFalse(stub.allLeveled());

        // The first commit moved the .tmp file away, so committing again finds nothing to move.
        assertThrows(IOException.class, () -> stub.commitChkpt(name));
        assertThrows(IOException.class, () -> stub.recover(name + "-missing"));
    }

    @Test
    public void exitUnexportsAndCleanupDeletesTheCheckpoint() throws Exception {
        final String name = new File(folder.getRoot(), "set").getPath();
        stub.beginChkpt(name);
        stub.commitChkpt(name);
        // Without cleanup the committed file stays, but the unexported set refuses further calls.
        stub.exit(false);
        assertThrows(NoSuchObjectException.class, () -> stub.getStatus(1L));
        assertTrue(new File(name + ".chkpt").exists());

        // The old set is no longer exported, so a new one is needed for the cleanup case.
        set = new FPIntSet();
        stub = (FPIntSetRMI) RemoteObject.toStub(set);
        stub.beginChkpt(name);
        stub.commitChkpt(name);
        // A second begin leaves a .tmp beside the .chkpt, so exit(true) must delete both.
        stub.beginChkpt(name);
        stub.exit(true);
        assertThrows(NoSuchObjectException.class, () -> stub.allLeveled());
        assertFalse(new File(name + ".chkpt").exists());
        assertFalse(new File(name + ".tmp").exists());
    }

    @Test
    public void callsByOperationNumberAreCheckedByTheSkeleton() throws Exception {
        final RemoteObject remote = (RemoteObject) stub;
        final RemoteRef ref = remote.getRef();
        final Operation[] operations = new FPIntSet_Skel().getOperations();

        // Operation 7 is setStatus in the operation table: the long and int arguments are written
        // in that order, and the int reply is the previous status, 0 for a new fingerprint.
        RemoteCall call = ref.newCall(remote, operations, 7, INTERFACE_HASH);
        call.getOutputStream().writeLong(5L);
        call.getOutputStream().writeInt(3);
        ref.invoke(call);
        assertEquals(0, call.getInputStream().readInt());
        ref.done(call);
        assertEquals(3, stub.getStatus(5L));

        // An interface hash off by one must fail on the server before any operation runs.
        assertServerThrows(SkeletonMismatchException.class,
                () -> ref.invoke(ref.newCall(remote, operations, 0, INTERFACE_HASH + 1)));
        // The table has eight operations, 0 to 7, so 8 is past the end.
        assertServerThrows(UnmarshalException.class,
                () -> ref.invoke(ref.newCall(remote, operations, 8, INTERFACE_HASH)));
        assertServerThrows(UnmarshalException.class,
                () -> ref.invoke(remote, FPIntSetRMI.class.getMethod("allLeveled"), null, 1L));

        final String name = new File(folder.getRoot(), "set").getPath();
        final List<Object> byHash = run(name + "-hash");
        final Field useNewInvoke = FPIntSet_Stub.class.getDeclaredField("useNewInvoke");
        useNewInvoke.setAccessible(true);
        // Turning the static flag off makes the stub call by operation number, and the finally
        // restores it for later tests.
        useNewInvoke.setBoolean(null, false);
        try {
            assertEquals(byHash, run(name + "-index"));
        } finally {
            useNewInvoke.setBoolean(null, true);
        }
    }

    /** Makes every remote call once on a new set's stub and returns what each gave back. */
    private static List<Object> run(final String name) throws IOException {
        // Each run uses its own set and checkpoint name, so both runs start from empty state.
        final FPIntSetRMI set = (FPIntSetRMI) RemoteObject.toStub(new FPIntSet());
        final List<Object> results = new ArrayList<>();
        results.add(set.setStatus(1L, 2));
        results.add(set.setStatus(1L, 3));
        results.add(set.getStatus(1L));
        results.add(set.allLeveled());
        set.setLeveled(1L);
        results.add(set.allLeveled());
        set.beginChkpt(name);
        set.commitChkpt(name);
        set.setStatus(1L, 0);
        set.recover(name);
        results.add(set.getStatus(1L));
        set.exit(true);
        // exit(true) deletes the committed file, so this entry is false in both runs.
        results.add(new File(name + ".chkpt").exists());
        return results;
    }

    /** Asserts that the call fails on the server with the given RemoteException. */
    private static void assertServerThrows(final Class<? extends Exception> expected,
            final ThrowingRunnable call) {
        // The server's exception reaches the client wrapped in a ServerException, so the check is
        // on its cause.
        final ServerException e = assertThrows(ServerException.class, call);
        assertTrue(e.getCause().toString(), expected.isInstance(e.getCause()));
    }
}
