package com.zalmefen.ad.interfaces;

public interface IAdConstants {

	/**
	 * Lets each enum expose the string used for it outside Java.
	 */
	public interface IEnum {
		String getValue();
	}

	public enum ViewState implements IEnum {
		/**
		 * Values are lowercase strings; parse compares without regard to case.
		 */
		LOADING("loading"), // View loaded and initial properties set.
		DEFAULT("default"), // In the standard viewing state on initial
							// load(inline ad).
		RESIZED("resized"), // In the standard viewing state on initial load.
		EXPANDED("expanded"), // Expansion view created and replaces what's
								// actually visible onscreen.
		HIDDEN("hidden"), // ad view collapses or window.close is called from
							// vast.
		LEFT_BEHIND("left_behind"), // View has lost the screen.
		OPENED("opened"); // The modal browser rendering created and replaces
							// what's actually visible onscreen.

		private final String value;

		private ViewState(String val) {
			value = val;
		}

		public String getValue() {
			return value;
		}

		/**
		 * parse ViewState
		 * 
		 * @param val
		 * @return If the val is wrong value, return null
		 */
		static public ViewState parse(String val) {
			// Linear scan with a case-insensitive match; null or unknown input returns null, so
			// callers must check it.
			for (ViewState obj : ViewState.values()) {
				if (obj.value.equalsIgnoreCase(val)) {
					return obj;
				}
			}

			return null;
		}
	}

	public enum ViewMode implements IEnum {
		/**
		 * getValue() gives the lowercase name, for example "thumbnail" for THUMBNAIL.
		 */
		EXPAND("expand"), COLLAPSE("collapse"), THUMBNAIL("thumbnail");

		private final String value;

		private ViewMode(String val) {
			value = val;
		}

		public String getValue() {
			return value;
		}

		/**
		 * parse
		 * 
		 * @param val
		 * @return If the val is wrong value, return null
		 */
		static public ViewMode parse(String val) {
			for (ViewMode obj : ViewMode.values()) {
				if (obj.value.equalsIgnoreCase(val)) {
					return obj;
				}
			}

			return null;
		}
	}

	public enum Orientation implements IEnum {

		PORTRAIT("portrait"), LANDSCAPE("landscape"), NONE("none");

		private final String value;

		private Orientation(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * parse Orientation
		 * 
		 * @param val
		 * @return If the val is wrong value, return null
		 */
		static public Orientation parse(String val) {
			for (Orientation obj : Orientation.values()) {
				if (obj.value.equalsIgnoreCase(val)) {
					return obj;
				}
			}

			return null;
		}
	}

	public enum MessageSender implements IEnum {
		/**
		 * Values are uppercase, but parse also accepts "app" or "App".
		 */
		APP("APP"), SDK("SDK"), AD("AD");

		private final String value;

		private MessageSender(String val) {
			value = val;
		}

		public String getValue() {
			return value;
		}

		/**
		 * parse MessageSender
		 * 
		 * @param val
		 * @return If the val is wrong value, return null
		 */
		static public MessageSender parse(String val) {
			for (MessageSender obj : MessageSender.values()) {
				if (obj.value.equalsIgnoreCase(val)) {
					return obj;
				}
			}

			return null;
		}
	}

	public enum MraidCloseRegionPosition implements IEnum {
		/**
		 * Values use hyphens, for example "top-left", so they differ from the constant names.
		 */
		TOP_LEFT("top-left"), TOP_CENTER("top-center"), TOP_RIGHT("top-right"), CENTER(
				"center"), BOTTOM_LEFT("bottom-left"), BOTTOM_CENTER(
				"bottom-center"), BOTTOM_RIGTH("bottom-right");

		private final String value;

		private MraidCloseRegionPosition(String val) {
			value = val;
		}

		public String getValue() {
			return value;
		}

		/**
		 * parse MraidCloseRegionPosition
		 * 
		 * @param val
		 * @return If the val is wrong value, return null
		 */
		static public MraidCloseRegionPosition parse(String val) {
			for (MraidCloseRegionPosition obj : MraidCloseRegionPosition
					.values()) {
				if (obj.value.equalsIgnoreCase(val)) {
					return obj;
				}
			}

			return null;
		}
	}

	/**
	 * Has no string values, so it has no parse method like the other enums.
	 */
	public enum ApiFramework {
		MRAID_1, MRAID_2, ORMMA_1, FULL_PACKAGE_OF_MOBILE_RICH_AD_INTERFACE, VIDEO, STATIC_IMAGE
	}
}
