package com.rallavia.framegrabber;

/**
 * Wrapper for resource IDs.
 */
public final class R {

	public final static class string {
		public static final int app_name = 0x7f06001d;
	}

    public final static class style
    {
        public final static int AppBaseTheme = 0x7f09000c;

        public final static int AppTheme = 0x7f090039;
    }
}
