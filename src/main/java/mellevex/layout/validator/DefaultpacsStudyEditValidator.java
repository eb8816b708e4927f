/*
 * Checks study entries. For the pacsStudyEdit.Order layout, preValidate makes four columns
 * mandatory and, when cOrder is "true", fills an empty SCHD with the current day and time from
 * Helper.calcDayTimeStr. validate warns when a numeric STAT is lower than its old value. For new
 * orders in that layout, it scans studies with MAINST below zero and warns when the same canonized
 * patient name is scheduled within one minute.
 */
package mellevex.layout.validator;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.types.date.TimeStamp;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DefaultpacsStudyEditValidator extends DcmEntryValidator
{
    
    protected void preValidate()
    {
        // Only the exact string "true" marks a new order; any other or missing parameter gives
        // false.
        boolean isOrder = "true".equals(getSession().request.getParameter("cOrder"));

        if("pacsStudyEdit.Order".equals(m_layoutRoot.getFullLayoutType())){
            setMandatoryError("PANM"); // patient
		    setMandatoryError("MODA"); // Modality
            setMandatoryError("PSEX"); // Gender 
            setMandatoryError("ACCN"); // Accession number
            if(isOrder){ // this is a new order so we need a reasonable default for "Scheduled Date/Time"
                String currentOrderDate = getValue("SCHD");
                // Only a null or empty SCHD is replaced, so a time the user entered is kept.
                if(currentOrderDate == null || "".equals(currentOrderDate) ){
                    GregorianCalendar currentTime = new GregorianCalendar();
                    currentOrderDate = Helper.calcDayTimeStr(currentTime);
                    setValue("SCHD",currentOrderDate);
                }
            }
        }

    }

    public void validate()
    {
        boolean isOrder = "true".equals(getSession().request.getParameter("cOrder"));
        // make sure status is not going backwards
        String statusValue = getValue("STAT");
        String oldValue = m_entry.getRootRecord().getOldValue("STAT",null);
        // A null old value skips the comparison. For old "3", a current "2" warns, while "3" or
        // "4" does not. A non-numeric or null current value throws during parsing and is
        // swallowed, so no warning is added.
        if(oldValue != null){
            try{
                int cur = Integer.parseInt(statusValue);
                int old = Integer.parseInt(oldValue);
                if (cur < old){
                    m_warnings.add(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_EDIT_STATUS_BACKWARDS"));
                }
            }catch(Throwable t){
                // ignore conversion errors
            }
        }

        /*
         *  check for duplicate order
        */
        if(isOrder && "pacsStudyEdit.Order".equals(m_layoutRoot.getFullLayoutType())){
            IMType pType = IMType.getTypeFor("PN");
            // Both the order's name and each stored PNAME go through the same "PN" canonize, so
            // they are compared in one form.
            String canPNAME = pType.canonize(getValue("PANM"));
            String orderTimeString = getValue("SCHD");
            Calendar orderTime = new TimeStamp(orderTimeString).getCalendar();
            // Try-with-resources closes the ResultSet and Statement. An SQLException goes to
            // Helper.defaultCatch and leaves no duplicate warning.
            try(Statement statement = IMEnv.getDB().createStatement();
                ResultSet resultSet = statement.executeQuery("SELECT THEDATETIME,PNAME from " +           
                                                             IMEnvBase.getEnv("STUDYTBL") + 
                                                             " WHERE MAINST<0")){
                while(resultSet.next()){         
                    String iPNAME = pType.canonize(resultSet.getString("PNAME"));
                    String theDateTime = resultSet.getString("THEDATETIME");
                    Calendar iCal = new TimeStamp(theDateTime).getCalendar();
                    // same patient scheduled within 60 seconds counts as a duplicate
                    if( canPNAME.equals(iPNAME) && Math.abs(orderTime.getTimeInMillis() - iCal.getTimeInMillis()) <= (60 * 1000)){
                        m_warnings.add(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_EDIT_DUPLICATE_ORDER"));
                        break;
                    }
                }
            }catch(SQLException e){
                Helper.defaultCatch(e);
            }
        }
    }  
}
