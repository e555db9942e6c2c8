package com.library.dropbox.core;

public final class R {
	public static final class id {
		public static final int grdButtons = 0x7f080028;
		public static final int textViewCancel = 0x7f08002a;
		public static final int textViewContinue = 0x7f080029;
		public static final int txtInput = 0x7f080027;
		public static final int txtStack = 0x7f080026;
	}
	public static final class layout {
		public static final int calculatordialog = 0x7f030002;
	}
	public static final class string {
		public static final int res_accept = 0x7f070000;
		public static final int res_cancel = 0x7f070001;
		public static final int res_downloadcanceled = 0x7f070004;
		public static final int res_downloading = 0x7f070003;
		public static final int res_uploadcanceled = 0x7f070005;
		public static final int res_uploading = 0x7f070002;
		public static final int res_calculator = 0x7f070006;
		public static final int res_processingwait = 0x7f070007;
		public static final int res_noviewerfound = 0x7f070008;
		public static final int res_download = 0x7f070009;
		public static final int res_downloaderror = 0x7f07000b;
		public static final int res_uploaderror = 0x7f07000a;
		public static final int res_errorbackupfilenotfound = 0x7f07000c;
		public static final int res_contact_added = 0x7f07000d;
		public static final int res_calendarentry_added = 0x7f07000e;
		public static final int res_calendarentry_deleted = 0x7f07000f;
	}
}
