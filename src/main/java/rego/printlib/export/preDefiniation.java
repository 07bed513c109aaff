package rego.printlib.export;

/**
 * Constants shared by the facades and the drawing classes. Every getEnum maps a caller's int to
 * its constant by value and falls back to the first constant when nothing matches, so it never
 * returns null.
 */
public class preDefiniation {

	// horizontal text alignment inside a box
	public enum AlignType {
		AT_LEFT(0),
		AT_CENTER(1),
		AT_RIGHT(2);

		private int iValue;

		private AlignType(int iValue) {
			this.iValue = iValue;
		}

		public int getValue() {
			return iValue;
		}

		// Unknown values give AT_LEFT.
		public static AlignType getEnum(int iValue) {
			for (AlignType one : values()) {
				if (one.iValue == iValue)
					return one;
			}
			return AT_LEFT;
		}
	}

	// vertical text alignment inside a box
	public enum ValignType {
		VT_TOP(0),
		VT_MIDDLE(1),
		VT_BOTTOM(2);

		private int iValue;

		private ValignType(int iValue) {
			this.iValue = iValue;
		}

		public int getValue() {
			return iValue;
		}

		// Unknown values give VT_TOP.
		public static ValignType getEnum(int iValue) {
			for (ValignType one : values()) {
				if (one.iValue == iValue)
					return one;
			}
			return VT_TOP;
		}
	}

	/**
	 * The 1D values are the ESC/POS "GS k" type codes 65 to 73, so they can go to the printer as
	 * they are: 73 is CODE128. The 2D types follow them with values of their own.
	 */
	public enum BarcodeType {
		BT_UPCA(65),
		BT_UPCE(66),
		BT_EAN13(67),
		BT_EAN8(68),
		BT_CODE39(69),
		BT_CODEITF(70),
		BT_CODABAR(71),
		BT_CODE93(72),
		BT_CODE128(73),
		BT_PDF417(74),
		BT_QRcode(75),
		BT_DATAMATIC(76);

		private int iValue;

		private BarcodeType(int iValue) {
			this.iValue = iValue;
		}

		public int getValue() {
			return iValue;
		}

		// Unknown values give BT_UPCA; the facades' switches send those to their default case.
		public static BarcodeType getEnum(int iValue) {
			for (BarcodeType one : values()) {
				if (one.iValue == iValue)
					return one;
			}
			return BT_UPCA;
		}
	}

	// page rotation; the value is the angle in degrees
	public enum RotatAngle {
		RA_0(0),
		RA_90(90),
		RA_180(180),
		RA_270(270);

		private int iValue;

		private RotatAngle(int iValue) {
			this.iValue = iValue;
		}

		public int getValue() {
			return iValue;
		}

		// Takes degrees; any other value, such as 45, gives RA_0.
		public static RotatAngle getEnum(int iValue) {
			for (RotatAngle one : values()) {
				if (one.iValue == iValue)
					return one;
			}
			return RA_0;
		}
	}

	/**
	 * How a finished page goes to the port: TM_NONE writes it in one piece (PageModulesNone),
	 * TM_DT_V1 and TM_DT_V2 use the packet protocols of PageModulesDTV1 and PageModulesDTV2.
	 */
	public enum TransferMode {
		TM_NONE(0),
		TM_DT_V1(1),
		TM_DT_V2(2);

		private int iValue;

		private TransferMode(int iValue) {
			this.iValue = iValue;
		}

		public int getValue() {
			return iValue;
		}

		// Unknown values give TM_NONE.
		public static TransferMode getEnum(int iValue) {
			for (TransferMode one : values()) {
				if (one.iValue == iValue)
					return one;
			}
			return TM_NONE;
		}
	}
}
