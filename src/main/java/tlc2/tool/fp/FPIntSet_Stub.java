/*
 * Client-side proxy for FPIntSetRMI that forwards each of eight calls through its RemoteRef to a
 * remote FPIntSet. The static initializer decides once whether RemoteRef has the reflective
 * invoke(Remote, Method, Object[], long). If it does, each method passes a reflected Method, boxed
 * arguments and a per-method hash. Otherwise the method opens a RemoteCall with an operation
 * number and the interface hash, writes primitive or object arguments in order, invokes, reads any
 * result, and calls done. Both paths must match what FPIntSet_Skel.dispatch expects.
 */
package tlc2.tool.fp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import tlc2.tool.distributed.FPIntSetRMI;

public final class FPIntSet_Stub extends RemoteStub implements FPIntSetRMI, Remote {
    /**
     * The position of each entry is the operation number given to newCall; it must follow the same
     * order as the skeleton's table.
     */
    private static final Operation[] operations;
    /**
     * Sent with every newCall; the skeleton rejects an explicit operation number whose hash
     * differs from its own copy of this value.
     */
    private static final long interfaceHash = 252358274733758803L;
    private static final long serialVersionUID = 2L;
    /**
     * Chooses between the two call paths for every method; set only by the static initializer.
     */
    private static boolean useNewInvoke;
    /**
     * These Method fields are set only on the reflective path; they are not used when useNewInvoke
     * is false.
     */
    private static Method allLeveledMethod;
    private static Method beginChkptMethod;
    private static Method commitChkptMethod;
    private static Method exitMethod;
    private static Method getStatusMethod;
    private static Method recoverMethod;
    private static Method setLeveledMethod;
    private static Method setStatusMethod;
    
    static {
    	operations = new Operation[] { new Operation("boolean allLeveled()"), new Operation("void beginChkpt(java.lang.String)"), new Operation("void commitChkpt(java.lang.String)"), new Operation("void exit(boolean)"), new Operation("int getStatus(long)"), new Operation("void recover(java.lang.String)"), new Operation("void setLeveled(long)"), new Operation("int setStatus(long, int)") };
        try {
        	// the reflective invoke of RemoteRef is used only when it is available
        	RemoteRef.class.getMethod("invoke", new Class[] { Remote.class, Method.class, Object[].class, Long.TYPE });
        	// The flag is set before the lookups; if any lookup fails, the catch resets it to
        	// false, so a partly filled set of Method fields is never used.
        	FPIntSet_Stub.useNewInvoke = true;
        	FPIntSet_Stub.allLeveledMethod = FPIntSetRMI.class.getMethod("allLeveled", new Class[0]);
        	FPIntSet_Stub.beginChkptMethod = FPIntSetRMI.class.getMethod("beginChkpt", new Class[] { String.class });
        	FPIntSet_Stub.commitChkptMethod = FPIntSetRMI.class.getMethod("commitChkpt", new Class[] { String.class });
        	FPIntSet_Stub.exitMethod = FPIntSetRMI.class.getMethod("exit", new Class[] { Boolean.TYPE });
        	FPIntSet_Stub.getStatusMethod = FPIntSetRMI.class.getMethod("getStatus", new Class[] { Long.TYPE });
        	FPIntSet_Stub.recoverMethod = FPIntSetRMI.class.getMethod("recover", new Class[] { String.class });
        	FPIntSet_Stub.setLeveledMethod = FPIntSetRMI.class.getMethod("setLeveled", new Class[] { Long.TYPE });
        	FPIntSet_Stub.setStatusMethod = FPIntSetRMI.class.getMethod("setStatus", new Class[] { Long.TYPE, Integer.TYPE });
        }
        catch (NoSuchMethodException ex) {
        	FPIntSet_Stub.useNewInvoke = false;
        }
    }
    
    public FPIntSet_Stub() {
    }
    
    /**
     * The given reference carries out every remote call this stub makes.
     */
    public FPIntSet_Stub(final RemoteRef ref) {
        super(ref);
    }
    
    public boolean allLeveled() throws IOException {
        try {
            if (FPIntSet_Stub.useNewInvoke) {
                // A no-argument method passes null for the argument array. The hash is the one the
                // skeleton maps to operation 0.
                final Object result = this.ref.invoke(this, FPIntSet_Stub.allLeveledMethod, null, 8330162167292888491L);
                // The reflective invoke returns the boolean boxed, so it is unboxed here.
                return (Boolean)result;
            }
            // Legacy path: operation 0 of the shared table, with the interface hash for the
            // skeleton's check.
            final RemoteCall newCall = this.ref.newCall(this, FPIntSet_Stub.operations, 0, FPIntSet_Stub.interfaceHash);
            this.ref.invoke(newCall);
            boolean result;
            try {
                final ObjectInput inputStream = newCall.getInputStream();
                result = inputStream.readBoolean();
            }
            catch (IOException ex) {
                throw new UnmarshalException("error unmarshalling return", ex);
            }
            finally {
                // done runs in finally, so the call is released even if reading the result fails.
                this.ref.done(newCall);
            }
            return result;
        }
        catch (RuntimeException exception) {
            // RuntimeException and IOException pass through unchanged; RemoteException is an
            // IOException, so it passes too. Any other checked exception is wrapped, because the
            // method declares only IOException.
            throw exception;
        }
        catch (IOException exception2) {
            throw exception2;
        }
        catch (Exception exception3) {
            throw new UnexpectedException("undeclared checked exception", exception3);
        }
    }
    
    public void beginChkpt(final String filename) throws IOException {
        try {
            if (FPIntSet_Stub.useNewInvoke) {
                // A void method, so the value returned by invoke is ignored.
                this.ref.invoke(this, FPIntSet_Stub.beginChkptMethod, new Object[] { filename }, 5803381104921595345L);
            }
            else {
                final RemoteCall newCall = this.ref.newCall(this, FPIntSet_Stub.operations, 1, FPIntSet_Stub.interfaceHash);
                try {
                    final ObjectOutput outputStream = newCall.getOutputStream();
                    // The String goes out through writeObject because the skeleton reads it back
                    // with readObject and a cast.
                    outputStream.writeObject(filename);
                }
                catch (IOException ex) {
                    // Failures while writing arguments become MarshalException, and the remote
                    // call is not invoked.
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(newCall);
                // There is no result to read, so the call is released as soon as invoke returns.
                this.ref.done(newCall);
            }
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (IOException exception2) {
            throw exception2;
        }
        catch (Exception exception3) {
            throw new UnexpectedException("undeclared checked exception", exception3);
        }
    }
    
    public void commitChkpt(final String filename) throws IOException {
        try {
            if (FPIntSet_Stub.useNewInvoke) {
                // Same pattern as beginChkpt, with the hash the skeleton maps to operation 2.
                this.ref.invoke(this, FPIntSet_Stub.commitChkptMethod, new Object[] { filename }, 4680511091156857157L);
            }
            else {
                final RemoteCall newCall = this.ref.newCall(this, FPIntSet_Stub.operations, 2, FPIntSet_Stub.interfaceHash);
                try {
                    final ObjectOutput outputStream = newCall.getOutputStream();
                    outputStream.writeObject(filename);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(newCall);
                this.ref.done(newCall);
            }
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (IOException exception2) {
            throw exception2;
        }
        catch (Exception exception3) {
            throw new UnexpectedException("undeclared checked exception", exception3);
        }
    }
    
    public void exit(final boolean cleanup) throws IOException {
        try {
            if (FPIntSet_Stub.useNewInvoke) {
                // The reflective path needs an Object array, so the primitive is boxed.
                this.ref.invoke(this, FPIntSet_Stub.exitMethod, new Object[] { Boolean.valueOf(cleanup) }, 4397593303839472716L);
            }
            else {
                final RemoteCall newCall = this.ref.newCall(this, FPIntSet_Stub.operations, 3, FPIntSet_Stub.interfaceHash);
                try {
                    final ObjectOutput outputStream = newCall.getOutputStream();
                    // Written as a primitive boolean to match the skeleton's readBoolean.
                    outputStream.writeBoolean(cleanup);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(newCall);
                this.ref.done(newCall);
            }
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (IOException exception2) {
            throw exception2;
        }
        catch (Exception exception3) {
            throw new UnexpectedException("undeclared checked exception", exception3);
        }
    }
    
    public int getStatus(final long fp) throws IOException {
        try {
            if (FPIntSet_Stub.useNewInvoke) {
                // The long is boxed for the reflective path; the result comes back as an Integer.
                final Object result = this.ref.invoke(this, FPIntSet_Stub.getStatusMethod, new Object[] { Long.valueOf(fp) }, -6973328251619528711L);
                return (Integer)result;
            }
            final RemoteCall newCall = this.ref.newCall(this, FPIntSet_Stub.operations, 4, FPIntSet_Stub.interfaceHash);
            try {
                final ObjectOutput outputStream = newCall.getOutputStream();
                // The legacy path sends the fingerprint as a raw long at operation 4.
                outputStream.writeLong(fp);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(newCall);
            int result;
            try {
                final ObjectInput inputStream = newCall.getInputStream();
                // Reads the int status the skeleton wrote with writeInt after a normal return.
                result = inputStream.readInt();
            }
            catch (IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                // Releases the call in finally, as in allLeveled.
                this.ref.done(newCall);
            }
            return result;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (IOException exception2) {
            throw exception2;
        }
        catch (Exception exception3) {
            throw new UnexpectedException("undeclared checked exception", exception3);
        }
    }
    
    public void recover(final String filename) throws IOException {
        try {
            if (FPIntSet_Stub.useNewInvoke) {
                // Same pattern as beginChkpt, with the hash for operation 5.
                this.ref.invoke(this, FPIntSet_Stub.recoverMethod, new Object[] { filename }, -5352331576049440621L);
            }
            else {
                final RemoteCall newCall = this.ref.newCall(this, FPIntSet_Stub.operations, 5, FPIntSet_Stub.interfaceHash);
                try {
                    final ObjectOutput outputStream = newCall.getOutputStream();
                    outputStream.writeObject(filename);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(newCall);
                this.ref.done(newCall);
            }
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (IOException exception2) {
            throw exception2;
        }
        catch (Exception exception3) {
            throw new UnexpectedException("undeclared checked exception", exception3);
        }
    }
    
    public void setLeveled(final long fp) throws IOException {
        try {
            if (FPIntSet_Stub.useNewInvoke) {
                // Same pattern as getStatus, except that nothing is returned.
                this.ref.invoke(this, FPIntSet_Stub.setLeveledMethod, new Object[] { Long.valueOf(fp) }, 1005178329722094199L);
            }
            else {
                final RemoteCall newCall = this.ref.newCall(this, FPIntSet_Stub.operations, 6, FPIntSet_Stub.interfaceHash);
                try {
                    final ObjectOutput outputStream = newCall.getOutputStream();
                    outputStream.writeLong(fp);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                this.ref.invoke(newCall);
                this.ref.done(newCall);
            }
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (IOException exception2) {
            throw exception2;
        }
        catch (Exception exception3) {
            throw new UnexpectedException("undeclared checked exception", exception3);
        }
    }
    
    public int setStatus(final long fp, final int status) throws IOException {
        try {
            if (FPIntSet_Stub.useNewInvoke) {
                // Both arguments are boxed in declaration order, fp then status.
                final Object result = this.ref.invoke(this, FPIntSet_Stub.setStatusMethod, new Object[] { Long.valueOf(fp), Integer.valueOf(status) }, -390752483568682373L);
                return (Integer)result;
            }
            final RemoteCall newCall = this.ref.newCall(this, FPIntSet_Stub.operations, 7, FPIntSet_Stub.interfaceHash);
            try {
                final ObjectOutput outputStream = newCall.getOutputStream();
                // Written in the order the skeleton reads them: the long first, then the int.
                outputStream.writeLong(fp);
                outputStream.writeInt(status);
            }
            catch (IOException ex) {
                throw new MarshalException("error marshalling arguments", ex);
            }
            this.ref.invoke(newCall);
            int result;
            try {
                final ObjectInput inputStream = newCall.getInputStream();
                // The int result is the value the remote setStatus returned.
                result = inputStream.readInt();
            }
            catch (IOException ex2) {
                throw new UnmarshalException("error unmarshalling return", ex2);
            }
            finally {
                this.ref.done(newCall);
            }
            return result;
        }
        catch (RuntimeException exception) {
            throw exception;
        }
        catch (IOException exception2) {
            throw exception2;
        }
        catch (Exception exception3) {
            // Any other checked exception, which neither path declares, is wrapped in
            // UnexpectedException with the original as its cause.
            throw new UnexpectedException("undeclared checked exception", exception3);
        }
    }
}
