/*
 * Defines a Binder interface with three calls that return an int: getValue, setValue and
 * setTimeToRtc. A service extends Stub and implements these methods, and Stub.onTransact unpacks
 * each incoming parcel and dispatches it to the matching method. A client passes the service's
 * IBinder to asInterface. It gets back either the local Stub or a Proxy that writes the arguments
 * into a parcel, transacts, and reads the int reply. Both sides must agree on the descriptor
 * string, the transaction codes and the argument order.
 */
package android.os;

public interface IZysjSystemService extends IInterface {
    abstract class Stub extends Binder implements IZysjSystemService {
        /**
         * The Proxy writes this interface token, and enforceInterface checks it on the receiving
         * side, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "android.os.IZysjSystemService";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and step by one per method; renumbering one breaks
         * callers built against the old numbering.
         */
        static final int TRANSACTION_getValue = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setValue = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setTimeToRtc = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // callers in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IZysjSystemService asInterface(IBinder obj)
        {
            // A null binder yields null, a binder in the same process yields the Stub itself, and
            // any other binder gets wrapped in a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IZysjSystemService))) {
                return ((IZysjSystemService) iin);
            }
            return new IZysjSystemService.Stub.Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code) {
                // Descriptor queries are answered without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getValue: {
                    // A parcel whose token is not DESCRIPTOR is rejected before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    final int _result = this.getValue(data.readInt());
                    // The no-exception header precedes the result so that the Proxy's
                    // readException consumes it first.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setValue: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy wrote them: key first, then value.
                    final int _result = this.setValue(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setTimeToRtc: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _result = this.setTimeToRtc(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IZysjSystemService {
            private IBinder remote;
            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public int getValue(int key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(key);
                    // Flags of 0 make a blocking two-way call, so reply is filled when transact
                    // returns.
                    remote.transact(TRANSACTION_getValue, data, reply, 0);
                    // Any exception the service reported is rethrown here, before the int is read.
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int setValue(int key, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(key);
                    data.writeInt(value);
                    remote.transact(TRANSACTION_setValue, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int setTimeToRtc(int hctosys, String date, String time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(hctosys);
                    data.writeString(date);
                    data.writeString(time);
                    remote.transact(TRANSACTION_setTimeToRtc, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
    }

    int getValue(int key) throws RemoteException;
    int setValue(int key, int value) throws RemoteException;
    int setTimeToRtc(int hctosys, String date, String time) throws RemoteException;
}
