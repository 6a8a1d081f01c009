/*
 * Starts an RMI registry in this JVM, binds a new FPIntSet in it, looks the set up again and
 * drives each remote method through the stub it gets back, printing each call and its result.
 * Statuses are set, every fingerprint is marked leveled, and a checkpoint is written and
 * committed. The statuses are then zeroed and the checkpoint recovered to show they come back,
 * before exit(true) deletes the checkpoint files.
 */
import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import tlc2.tool.distributed.FPIntSetRMI;
import tlc2.tool.fp.FPIntSet;

/**
 * Serves an FPIntSet from an RMI registry on this machine's default registry port and uses it as
 * a client would. Run after the build:
 * java -cp target/classes examples/FPIntSetExample.java CHECKPOINT FP=STATUS...
 */
public class FPIntSetExample {
    public static void main(final String[] args) throws Exception {
        final String checkpoint = args[0];
        final long[] fps = new long[args.length - 1];
        final int[] statuses = new int[fps.length];
        for (int i = 0; i < fps.length; i++) {
            // Each argument after the first is FP=STATUS, so "42=3" gives fingerprint 42 with
            // status 3; an argument without "=" throws ArrayIndexOutOfBoundsException.
            final String[] pair = args[i + 1].split("=");
            fps[i] = Long.parseLong(pair[0]);
            statuses[i] = Integer.parseInt(pair[1]);
        }

        final Registry registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
        registry.bind("FPIntSet", new FPIntSet());
        // The registry returns the stub the exported set was bound as, so every call below goes
        // over RMI.
        final FPIntSetRMI set = (FPIntSetRMI) LocateRegistry.getRegistry().lookup("FPIntSet");
        System.out.println("lookup(FPIntSet) -> " + set.getClass().getName());

        for (int i = 0; i < fps.length; i++) {
            System.out.println("setStatus(" + fps[i] + ", " + statuses[i] + ") -> " + set.setStatus(fps[i], statuses[i]));
        }
        for (long fp : fps) {
            set.setLeveled(fp);
            System.out.println("setLeveled(" + fp + ") -> done");
            System.out.println("allLeveled() -> " + set.allLeveled());
        }
        set.beginChkpt(checkpoint);
        System.out.println("beginChkpt(" + checkpoint + ") -> done");
        set.commitChkpt(checkpoint);
        System.out.println("commitChkpt(" + checkpoint + ") -> done");
        // Each call here returns a committed status, and the recover below must bring those
        // statuses back.
        for (long fp : fps) {
            System.out.println("setStatus(" + fp + ", 0) -> " + set.setStatus(fp, 0));
        }
        set.recover(checkpoint);
        System.out.println("recover(" + checkpoint + ") -> done");
        for (long fp : fps) {
            System.out.println("getStatus(" + fp + ") -> " + set.getStatus(fp));
        }
        set.exit(true);
        System.out.println("exit(true) -> done");
        System.out.println("exists(" + checkpoint + ".chkpt) -> " + new File(checkpoint + ".chkpt").exists());
        // Unexporting the registry stops RMI from keeping the JVM alive after main returns.
        UnicastRemoteObject.unexportObject(registry, true);
    }
}
