/*
 * The wallet service's AIDL interface, in the shape aidl generates, with Stub.Proxy public because
 * WalletServiceConnection builds the proxy itself.
 */
package PrefetchAgreementWallet;
/**
 * Default answers every request with null and has no binder, so a caller gets an empty result
 * rather than a remote call.
 */
public interface PrefetchAgreementWalletInterface extends android.os.IInterface
{
  /** Default implementation for PrefetchAgreementWalletInterface. */
  public static class Default implements PrefetchAgreementWallet.PrefetchAgreementWalletInterface
  {
    @Override public java.lang.String processRequest(java.lang.String request) throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements PrefetchAgreementWallet.PrefetchAgreementWalletInterface
  {
    private static final java.lang.String DESCRIPTOR = "PrefetchAgreementWallet.PrefetchAgreementWalletInterface";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface hand back
      // the stub itself when caller and service share a process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an PrefetchAgreementWallet.PrefetchAgreementWalletInterface interface,
     * generating a proxy if needed.
     */
    public static PrefetchAgreementWallet.PrefetchAgreementWalletInterface asInterface(android.os.IBinder obj)
    {
      // A null binder yields null rather than a proxy, so callers must check the result.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof PrefetchAgreementWallet.PrefetchAgreementWalletInterface))) {
        return ((PrefetchAgreementWallet.PrefetchAgreementWalletInterface)iin);
      }
      // A binder from another process has no local interface, so calls go through a Proxy that
      // parcels each argument.
      return new PrefetchAgreementWallet.PrefetchAgreementWalletInterface.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // INTERFACE_TRANSACTION is the system's descriptor query; it is answered without checking
        // a token.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_processRequest:
        {
          // Rejects a parcel whose leading token differs from DESCRIPTOR; Proxy.processRequest
          // writes that token first, so both sides must use the same string.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _result = this.processRequest(_arg0);
          // The no-exception marker must come before the result, because the proxy calls
          // readException before readString.
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    public static class Proxy implements PrefetchAgreementWallet.PrefetchAgreementWalletInterface
    {
      private android.os.IBinder mRemote;
      public Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public java.lang.String processRequest(java.lang.String request) throws android.os.RemoteException
      {
        // Parcels come from a shared pool, so both are recycled in the finally block even when
        // transact or readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(request);
          // Flags 0 makes this a blocking two-way call; readException then rethrows any exception
          // the service reported.
          mRemote.transact(Stub.TRANSACTION_processRequest, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    /**
     * Both Stub and Proxy dispatch on this code, so a new method needs the next offset from
     * FIRST_CALL_TRANSACTION on both sides.
     */
    static final int TRANSACTION_processRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public java.lang.String processRequest(java.lang.String request) throws android.os.RemoteException;
}
