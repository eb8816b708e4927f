/*
 * Maintains and checks procedures that may combine sub procedures. preValidate makes three columns
 * mandatory errors. When a device row's 0EDI changes, it copies the procedure time 0HTI into that
 * row's 0ETI. When a 0CPC change or a 0CPP deletion is seen, it calls calcCombinedFields, which
 * reads each sub procedure's own record and merges distinct body parts and contrast mediums into
 * backslash-joined lists and sums the times. validate checks that 0HTI is a positive integer,
 * warns about device rows with no device, and enforces one level of nesting: a procedure that has
 * sub procedures must not itself be a sub procedure, and none of its sub procedures may have sub
 * procedures of their own. It also warns when a device does not list a sub procedure.
 */
package mellevex.layout.validator;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.text.Format;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class DefaultschProcedureValidator extends DBValidator
{

  protected void preValidate()
  {
    // These three mandatory errors are set on every call, before any refresh handling.
    this.setMandatoryError("0HNA");
    this.setMandatoryError("0HTY");
    this.setMandatoryError("0HTI");

    String refreshingColid = this.getRefreshingColid();

    String refreshType = this.getRefreshType();
    if ("fieldChange".equals(refreshType))
    {
      if ("0EDI".equals(refreshingColid))
      {
        RecordIterator itDevs = this.getRefreshingRecords();
        String procTime = this.getValue("0HTI");
        // Device rows get a time only when the procedure has a non-empty 0HTI; otherwise their
        // 0ETI stays as it is.
        if (!itDevs.isEmpty() && procTime != null && !"".equals(procTime))
        {
          while (itDevs.next())
          {
            itDevs.setValue("0ETI", procTime);
          }
        }
      }
      if ("0CPC".equals(refreshingColid))
      {
        this.calcCombinedFields();
      }
    }
    else if ("recDel".equals(refreshType))
    {
      Helper.DEBUG("ProcedureValidator", "refreshingColid: " + refreshingColid);
      // Deletions trigger the recompute only when reported under 0CPP, while field changes use
      // 0CPC.
      if ("0CPP".equals(refreshingColid))
      {
        this.calcCombinedFields();
      }
    }
  } // end preValidate

  // recomputes body parts, contrast mediums and total time from the sub procedures
  protected void calcCombinedFields()
  {
    String bodyParts = "";
    // procTime starts at six zeros and addTimes accumulates into it; the same string at the end
    // means "nothing added", so a total that comes out as six zeros is not stored either.
    String procTime = "000000";
    String contrastMedium = "";
    // HashSets drop duplicates, so a body part shared by two sub procedures appears once. The
    // joined order follows HashSet iteration, not record order.
    Set<String> bodyPartSet = new HashSet<>();
    Set<String> contrastMediums = new HashSet<>();
    // These flags put the separator only before the second and later entries: the set {A, B}
    // becomes "A\B" (the Java literal "\\" is a single backslash).
    int firstBodyPart = 1;
    int firstContrastMedium = 1;

    // first, collect body parts, contrast mediums and times of the sub procedures
    RecordIterator itCombined = this.getIterator(m_schCombinedProcedureTable);
    while (itCombined.next())
    {
      String subProcID = itCombined.getValue("0CPC");
      // Each 0CPC id is looked up in the procedure table, and the first record found is read for
      // 0HBP, 0HCP and 0HTI.
      RecordIterator itSubProc = this.getExternalRecord(m_schProcedureTable, subProcID);
      itSubProc.next();
      String bodyPart = itSubProc.getValue("0HBP");
      // we might find the same ones twice.
      if (bodyPart != null && !"".equals(bodyPart))
      {
        bodyPartSet.add(bodyPart);
      }
      // now add the contrast medium.
      String contrast = itSubProc.getValue("0HCP");
      if (contrast != null && !"".equals(contrast))
      {
        contrastMediums.add(contrast);
      }
      // and sum up the times.
      String time = itSubProc.getValue("0HTI");
      if (time != null && !"".equals(time))
      {
        procTime = addTimes(procTime, time);
      }
    }

    // then, join the body parts
    if (bodyPartSet.size() > 0)
    {
      Iterator<String> itBPS = bodyPartSet.iterator();
      while (itBPS.hasNext())
      {
        if (firstBodyPart != 0)
        {
          firstBodyPart = 0;
        }
        else
        {
          bodyParts += "\\";
        }
        bodyParts += itBPS.next();
      }
    }
    // then, store them.
    if (!"".equals(bodyParts))
    {
      // When no sub procedure has a body part, the existing 0HBP is kept rather than cleared.
      this.setValue("0HBP", bodyParts);
    }
    // do the same thing with contrast mediums
    if (contrastMediums.size() > 0)
    {
      Iterator<String> itCPS = contrastMediums.iterator();
      while (itCPS.hasNext())
      {
        if (firstContrastMedium != 0)
        {
          firstContrastMedium = 0;
        }
        else
        {
          contrastMedium += "\\";
        }
        contrastMedium += itCPS.next();
      }
    }
    // then, store them.
    if (!"".equals(contrastMedium))
    {
      this.setValue("0HCP", contrastMedium);
    }
    // and the total time.
    if (!"000000".equals(procTime))
    {
      // If no sub procedure had a time, the procedure's own 0HTI is left unchanged.
      this.setValue("0HTI", procTime);
    }
  }

  public void validate()
  {
    String[] warnings =
    {

      "0HNA",
      "0HTY", "0HBP"
    };
    this.setPrimaryWarning(warnings);

    String procTime = this.getValue("0HTI");
    if (!"".equals(procTime))
    {
      try
      {
        // "001500" parses as 1500 and passes; "0" or "-5" gives the must-be-positive error;
        // "12:30" or "abc" throws and is reported as not a valid number.
        if (Integer.parseInt(procTime) <= 0)
        {
          m_errors.add(LocalizedMessage.getCompoundMessage(
              "DEFAULT_SCH_PROCEDURE_VALIDATOR_MUST_BE_POSITIVE",
              new Format[] { null }, new Object[] { getLabel("0HTI") }, false));
        }
      }
      catch (Throwable any)
      {
        m_errors.add(LocalizedMessage.getCompoundMessage(
            "DEFAULT_SCH_PROCEDURE_VALIDATOR_NOT_VALID_NUMBER",
            new Format[] { null }, new Object[] { getLabel("0HTI") }, false));
      }
    }

    RecordIterator itDevProc = this.getIterator(m_schDeviceProcedureTable);
    // One warning is added per device row with an empty 0EDI, so three such rows give three
    // identical warnings.
    while (itDevProc.next())
    {
      String deviceId = itDevProc.getValue("0EDI");
      if (deviceId != null && !"".equals(deviceId))
      {
        // device selected, nothing to warn about
      }
      else
      {
        m_warnings.add(LocalizedMessage
            .getSimpleMessage("DEFAULT_SCH_PROCEDURE_VALIDATOR_DEVICE_SHOULD_BE_SELECTED"));
      }
    }

    // a combined procedure must not be the sub procedure of another one.
    if (this.getIterator(m_schCombinedProcedureTable).next())
    {
      String sID = this.getValue("0HID");
      Properties context = new Properties();
      context.setProperty("0CPC", sID);
      // This finds rows whose 0CPC equals this procedure's 0HID, yielding their parent 0CPP. Each
      // parent that resolves to a record adds one error naming it.
      MTDBIterator itExists = this.getMTDBIterator(
          new String[] { "0CPP" },
          context);
      while (itExists.next())
      {
        String combinedProcID = itExists.getValue("0CPP");
        RecordIterator itProc = this.getExternalRecord(m_schProcedureTable, combinedProcID);
        if (itProc != null)
        {
          itProc.next();
          String procName = itProc.getValue("0HNA");
          m_errors.add(LocalizedMessage.getCompoundMessage(
              "DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_SUBPROCEDURE",
              new Format[] { null }, new Object[] { procName }, false));
        }
      }
    }
    // check each sub procedure of this combined procedure.
    RecordIterator itThisSubProc = this.getIterator(m_schCombinedProcedureTable);
    while (itThisSubProc.next())
    {
      String procID = itThisSubProc.getValue("0CPC");
      if (procID != null)
      {
        // fetch name for errors...
        RecordIterator itProc = this.getExternalRecord(m_schProcedureTable, procID);
        itProc.next();
        String procName = itProc.getValue("0HNA");
        // the sub procedure must not be a combined procedure itself
        Properties context = new Properties();
        context.setProperty("0CPP", procID);
        MTDBIterator itConflict = this.getMTDBIterator(
            new String[] { "0CPC" },
            context);
        // Only the first row that names the sub procedure as a parent is inspected, and a
        // non-empty 0CPC in it raises the error.
        if (itConflict.next())
        {
          String deeper = itConflict.getValue("0CPC");
          if (deeper != null && !"".equals(deeper))
          {
            Helper.DEBUG("procedure validator", "0CPC:" + deeper);
            m_errors.add(LocalizedMessage.getCompoundMessage(
                "DEFAULT_SCH_PROCEDURE_VALIDATOR_COMBINED_PROCEDURE_CONTAINS_ANOTHER",
                new Format[] { null }, new Object[] { procName }, false));
          }
        }
        // every device of this procedure should support the sub procedure
        RecordIterator itDevRec = this.getIterator(m_schDeviceProcedureTable);
        while (itDevRec.next())
        {
          String devId = itDevRec.getValue("0EDI");
          boolean supportsProc = false;
          String devName = "";
          // devName ends as the name from the last device record visited. Each pass repeats the
          // same query on devId and looks for a 0EPI equal to procID; the break leaves only the
          // innermost loop.
          RecordIterator itDevs = itDevRec.getIterator(m_schDeviceTable);
          while (itDevs.next())
          {
            devName = itDevs.getValue("0DNA");
            String subID = "";
            Properties devRecord = new Properties();
            devRecord.setProperty("0EDI", devId);
            MTDBIterator itSubProcs = this.getMTDBIterator(
                new String[] { "0EPI" },
                devRecord);
            while (itSubProcs.next())
            {
              subID = itSubProcs.getValue("0EPI");
              if (procID.equals(subID))
              {
                supportsProc = true;
                break;
              }
            }
          }
          // One warning is added for each pair of sub procedure and device row that lacks support.
          if (!supportsProc)
          {
            m_warnings.add(LocalizedMessage.getCompoundMessage(
                "DEFAULT_SCH_PROCEDURE_VALIDATOR_SUBPROCEDURE_NOT_SUPPORTED",
                new Format[] { null, null }, new Object[] { procName, devName }, false));
          }
        }
      }
    } // end go through combined Procedure iterator

  } // end validate
} // DefaultschProcedureValidator
