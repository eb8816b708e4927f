package mellevex.layout.validator;

/**
 * The base of the validators of DICOM study entries.
 */
public abstract class DcmEntryValidator extends DBValidator {
}
