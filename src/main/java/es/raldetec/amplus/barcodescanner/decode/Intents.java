package es.raldetec.amplus.barcodescanner.decode;

/**
 * This class provides the constants to use when sending an Intent to Barcode Scanner. These
 * strings are effectively API and cannot be changed.
 */
public final class Intents {
  /**
   * Holds only constants, so the private constructor keeps callers from creating instances.
   */
  private Intents() { }

  /**
   * Constants dealing specifically with the interaction between Barcode Scanner and other
   * applications that invoke it to scan a barcode and return a result.
   *
   */
  public static final class Scan {

    /**
     * Send this intent to open the Barcodes app in scanning mode, find a barcode, and return
     * the results.
     */
    public static final String ACTION = "com.google.zxing.SCAN";

    /**
     * By default, sending this will decode all barcodes that we understand. However it
     * may be useful to limit scanning to certain formats. Use
     * {@link android.content.Intent#putExtra(String, String)} with a mode value.
     *
     * Setting this is effectively shorthand for setting explicit formats with {@link #SCAN_FORMATS}.
     * It is overridden by that setting.
     */
    public static final String MODE = "SCAN_MODE";

    /**
     * Comma-separated list of formats to scan for. The values must match the names of
     * {@link com.google.zxing.BarcodeFormat}s, e.g. {@link com.google.zxing.BarcodeFormat#EAN_13}.
     * Example: "EAN_13,EAN_8,QR_CODE". This overrides {@link #MODE}.
     */
    public static final String SCAN_FORMATS = "SCAN_FORMATS";

    /**
     * Optional parameter to specify the desired set of 1D formats, when the mode
     * is ONE_D. Uses the same values as SCAN_FORMATS.
     */
    public static final String ONE_D_MODE = "ONE_D_MODE";

    /**
     * Output only: The barcode contents, if a barcode was successfully decoded.
     */
    public static final String RESULT = "SCAN_RESULT";

    /**
     * Output only: The {@link com.google.zxing.BarcodeFormat} of the result, if a barcode was
     * successfully decoded.
     */
    public static final String RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    /**
     * Input only: The character set to use when decoding the barcode contents.
     */
    public static final String CHARACTER_SET = "CHARACTER_SET";

    /**
     * Private so the nested key holder is never instantiated; callers read its string constants
     * directly.
     */
    private Scan() { }
  }

}
