package Sample.Flash;

/**
 * Loads no library itself; Ixrevex's static block must run first.
 */
public class flashNative {
    // these are the native methods
    public native int flashcheck();
    public native int flashread( int offset, int len );
    public native void flashwrite( int offset, int len, int data );
}
