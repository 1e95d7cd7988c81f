package com.jockeyjs;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f0200c5;
	}
	public static final class string {
		public static final int app_name = 0x7f070041;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0a0014;
		public static final int AppTheme = 0x7f0a00a5;
	}
}
