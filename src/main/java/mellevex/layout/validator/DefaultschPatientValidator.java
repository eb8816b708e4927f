/*
 * Fills in and checks patient fields as the user edits. preValidate runs on each refresh. For
 * three button macros it copies fixed pairs of columns through copyValues. When 0BDT changes it
 * derives 0MIN with an 18-year threshold, and it marks 0GUN as a mandatory warning whenever 0MIN
 * reads "yes". validate checks that three columns are unique, sets the primary warning columns,
 * and requires 0SEX once the patient is being checked in or has matching orders.
 */
package mellevex.layout.validator;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

public class DefaultschPatientValidator extends DBValidator
{

  protected void preValidate()
  {
    // Set on every preValidate call, whatever the refresh type.
    this.setMandatoryError("0NAM");

    String type = this.getRefreshType();
    if ("button".equals(type))
    {
      if ("CopyGuarantor".equals(getRefreshingMacroID()))
      {
        RecordIterator itPatRec = this.getRefreshingRecords();
        while (itPatRec.next())
        {
          // Each row pairs two column ids for copyValues, and the table is rebuilt for every
          // refreshing record.
          String[][] moves = new String[][]
          {
              { "0SSN", "0BAS" },
              { "0BDT", "0BAB" },
              { "0PAD", "0BAE" },
              { "0PA2", "0BA2" },
              { "0PCI", "0BCI" },
              { "0PSE", "0BST" },
              { "0PZI", "0BZI" },
              { "0PHO", "0BPH" },
          };
          // Only this macro passes the record iterator as the third argument; the other two macros
          // pass null.
          copyValues(moves, null, itPatRec);
        }
      }
      else if ("CopyGuardian".equals(getRefreshingMacroID()))
      {
        String[][] moves = new String[][]
        {
            { "0PAD", "0GUA" },
            { "0PA2", "0PG2" },
            { "0PCI", "0PGC" },
            { "0PSE", "0PGS" },
            { "0PZI", "0PGZ" },
            { "0PHO", "0GUP" },
        };

        copyValues(moves, null, null);
      }
      else if ("CopyEmergency".equals(getRefreshingMacroID()))
      {
        String[][] moves = new String[][]
        {
            { "0PHO", "0PEH" },
        };

        copyValues(moves, null, null);
      }
    }
    else if ("fieldChange".equals(type))
    {
      if ("0BDT".equals(this.getRefreshingColid()))
      {
        String sDate = this.getValue("0BDT");
        if (!"".equals(sDate))
        {
          try
          {
            // If sDate cannot be parsed, the catch below leaves 0MIN holding whatever value it had
            // before.
            GregorianCalendar gc = getCalendarFromDate(sDate);
            gc.add(Calendar.YEAR, 18);

            // The test is strict: the birth date plus 18 years must lie before the current moment
            // for 0MIN to become "no".
            if (gc.before(new GregorianCalendar()))
            {
              this.setValue("0MIN", "no");
            }
            else
            {
              this.setValue("0MIN", "yes");
            }
          }
          catch (Exception e)
          {
            // somehow this was not a valid date, not something this validator can fix.
          }
        }
      }
    }

    // This runs for every refresh type, so the warning follows the current 0MIN, including a value
    // set just above in the same call.
    if ("yes".equals(this.getValue("0MIN")))
    {
      this.setMandatoryWarning("0GUN");
    }
  }

  public void validate()
  {
    String[] context = { "0NAM", "0UPI" };
    // The three calls rotate through 0SSN, 0UPI and 0NAM, so each column is checked with the other
    // two as its context.
    this.shouldBeUnique("0SSN", "patientPage", context);

    String[] context2 = { "0NAM", "0SSN" };
    this.shouldBeUnique("0UPI", "patientPage", context2);

    String[] context3 = { "0UPI", "0SSN" };
    this.shouldBeUnique("0NAM", "patientPage", context3);

    String[] primaryWarningCols = { "0NAM", "0SSN", "0BDT" };

    this.setPrimaryWarning(primaryWarningCols);

    // The filter matches orders whose 0ZPI equals this patient's 0PAI and whose 0ZST matches
    // "-30:"; only 0ZAN is selected.
    Properties checkedInOrders = new Properties();
    String patientID = this.getValue("0PAI");
    // An empty 0PAI skips the 0SEX rule entirely, even on the check-in layout.
    if (!"".equals(patientID))
    {
      checkedInOrders.setProperty("0ZPI", patientID);
      checkedInOrders.setProperty("0ZST", "-30:");
      DBIterator itOrders = this.getDBIterator(
          new String[] { "0ZAN" },
          checkedInOrders);
      // The check-in layout alone is enough; on any other layout at least one matching order is
      // needed.
      if ("schPatient.CheckIn".equals(this.getFullLayoutType()) || !itOrders.isEmpty())
      {
        this.shouldBeFilled(new String[] { "0SEX" });
      }
    }
  } // end validate

} // DefaultschPatientValidator
