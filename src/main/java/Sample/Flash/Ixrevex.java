/*
 * Polls the native flash check up to three times, 500 ms apart, returning true on a zero result.
 */
package Sample.Flash;

public class Ixrevex {
	private flashNative flashObj = new flashNative();
    
    static {
		// Binds flashNative's native methods when Ixrevex is first initialized, before any
		// instance calls them.
		System.loadLibrary("iprecuteutil");
    }
    
    public Boolean isIxrevex() {
		for(int i=0; i<3; i++) {
			if (flashObj.flashcheck() == 0)
				return true;

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

		}
		return false;
	}

}
