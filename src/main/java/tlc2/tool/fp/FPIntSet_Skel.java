/*
 * Serves remote calls on an FPIntSet by turning each incoming call into one of eight operations,
 * found either by its index or by a per-method hash. For each operation it reads the arguments
 * from the call's input stream, releases that stream, calls the matching FPIntSet method, then
 * writes any return value to the result stream. The operation order, hashes and argument encodings
 * must match what FPIntSet_Stub sends. Read failures become UnmarshalException and write failures
 * become MarshalException.
 */
package tlc2.tool.fp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class FPIntSet_Skel
    implements Skeleton
{

    /**
     * The array position of each entry is its operation number, 0 to 7, which picks the case in
     * dispatch. FPIntSet_Stub passes the same numbers to newCall, so reordering this table in only
     * one file sends calls to the wrong method.
     */
    private static final Operation operations[] = {
        new Operation("boolean allLeveled()"), new Operation("void beginChkpt(java.lang.String)"), new Operation("void commitChkpt(java.lang.String)"), new Operation("void exit(boolean)"), new Operation("int getStatus(long)"), new Operation("void recover(java.lang.String)"), new Operation("void setLeveled(long)"), new Operation("int setStatus(long, int)")
    };
    /**
     * Must equal the stub's interfaceHash; it is checked only when the caller supplies a
     * non-negative operation number.
     */
    private static final long interfaceHash = 252358274733758803L;

    public FPIntSet_Skel()
    {
    }

    public Operation[] getOperations()
    {
        // A copy is returned so no caller can reorder or replace entries of the shared static
        // table.
        return operations.clone();
    }

    /**
     * Checked exceptions thrown by the FPIntSet method itself are not caught here, so they pass
     * out of dispatch to the RMI runtime.
     */
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        // a negative operation number means the method is identified by its hash
        if(opnum < 0)
        {
            // Each hash is the value the stub passes to the reflective invoke for the same method.
            // For example, 8330162167292888491L comes from allLeveled and maps to operation 0.
            if(hash == 8330162167292888491L)
            {
                opnum = 0;
            } else
            if(hash == 5803381104921595345L)
            {
                opnum = 1;
            } else
            if(hash == 4680511091156857157L)
            {
                opnum = 2;
            } else
            if(hash == 4397593303839472716L)
            {
                opnum = 3;
            } else
            if(hash == -6973328251619528711L)
            {
                opnum = 4;
            } else
            if(hash == -5352331576049440621L)
            {
                opnum = 5;
            } else
            if(hash == 1005178329722094199L)
            {
                opnum = 6;
            } else
            if(hash == -390752483568682373L)
            {
                opnum = 7;
            } else
            {
                // No branch matched, so the caller asked for a method this table does not have.
                throw new UnmarshalException("invalid method hash");
            }
        } else
        if(hash != interfaceHash)
        {
            // With an explicit operation number, the hash must identify the whole interface; a
            // different value means the two sides use different operation tables.
            throw new SkeletonMismatchException("interface hash mismatch");
        }
        // The cast throws ClassCastException if obj does not implement FPIntSet.
        FPIntSet server = (FPIntSet)obj;
        switch(opnum)
        {
        case 0:
        {
            // allLeveled takes no arguments, so the input stream is released straight away, before
            // the server method runs.
            call.releaseInputStream();
            boolean result = server.allLeveled();
            try
            {
                // Passing true marks a normal return; the boolean written next is what the stub
                // reads with readBoolean.
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        case 1:
        {
            String filename;
            try
            {
                ObjectInput in = call.getInputStream();
                // The String argument is read with readObject, which can also fail with
                // ClassNotFoundException, so both exceptions are caught.
                filename = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                // The stream is released in finally, so it is freed even when reading fails and
                // always before the server method is called.
                call.releaseInputStream();
            }
            server.beginChkpt(filename);
            try
            {
                // The void methods still open the result stream, with nothing written, to signal a
                // normal return.
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        case 2:
        {
            String filename;
            try
            {
                ObjectInput in = call.getInputStream();
                filename = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.commitChkpt(filename);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        case 3:
        {
            boolean cleanup;
            try
            {
                ObjectInput in = call.getInputStream();
                // The primitive boolean is read with readBoolean to match the stub's writeBoolean;
                // no class lookup happens, so only IOException can occur.
                cleanup = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.exit(cleanup);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        case 4:
        {
            long fp;
            try
            {
                ObjectInput in = call.getInputStream();
                // The fingerprint travels as a primitive long, matching the stub's writeLong.
                fp = in.readLong();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            int result = server.getStatus(fp);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                // The int status goes back as a primitive, read by the stub with readInt.
                out.writeInt(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        case 5:
        {
            String filename;
            try
            {
                ObjectInput in = call.getInputStream();
                filename = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.recover(filename);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        case 6:
        {
            long fp;
            try
            {
                ObjectInput in = call.getInputStream();
                fp = in.readLong();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.setLeveled(fp);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        case 7:
        {
            long fp;
            int status;
            try
            {
                ObjectInput in = call.getInputStream();
                // The stub writes fp first and then status, and this read order must match it.
                fp = in.readLong();
                status = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            int result = server.setStatus(fp, status);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        default:
            // This is reached for an explicit operation number outside 0 to 7, such as 8; hash
            // lookups only ever produce 0 to 7.
            throw new UnmarshalException("invalid method number");
        }
    }
}
