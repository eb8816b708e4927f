package mellevex.layout.validator;

import mellevex.util.LocalizedMessage;

import java.text.Format;

public class DefaultschReferrerValidator extends DBValidator
{
  protected void preValidate()
  {
    // 0XNA is optional here, but validate still lists it as a primary warning.
    this.setMandatory("0XNA", false/* not mandatory */);
  } // end preValidate

  private void checkFaxNo(String col)
  {
    String value = this.getValue(col);
    // Only non-empty values shorter than six characters warn. Length counts every character, so
    // "12-34" (5) warns and "12 3456" (7) does not.
    if (value != null && value.length() > 0 && (value.length() < 6))
    {
      m_warnings.add(LocalizedMessage.getCompoundMessage(
          "DEFAULT_SCH_REFERRER_VALIDATOR_FIELD_LEAST_SIX_DIGITS",
          new Format[] { null }, new Object[] { this.getLabel(col) }, false));
    }
  }

  public void validate()
  {
    String[] warnings =
    { "0XNA", "0XCP" };
    this.setPrimaryWarning(warnings);

    // check if fax / other fax no's have at least six digits... (warn)
    checkFaxNo("0XOF");
    checkFaxNo("0XF2");
  } // end validate

} // DefaultschReferrerValidator
