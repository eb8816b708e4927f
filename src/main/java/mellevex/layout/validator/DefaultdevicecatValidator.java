/*
 * Checks a device category: a non-empty DCRN must parse as an int, and following DCPA parent links
 * must not lead back to this record's DCID.
 */
package mellevex.layout.validator;

import mellevex.util.LocalizedMessage;

import java.text.Format;

public class DefaultdevicecatValidator extends DBValidator
{
    protected void preValidate()
    {
        setMandatoryWarning("DCNA");
    }

    public void validate()
    {
    	String sRank = getValue("DCRN");
        if(!"".equals(sRank)) {
	    	try {
	    		// The parsed number is discarded, so only the format is tested. "12" passes, while
	    		// "1.5" or "abc" adds an error naming the DCRN label.
	    		Integer.parseInt(sRank);
	    	}catch(NumberFormatException e) {
	    		m_errors.add(LocalizedMessage.getCompoundMessage("DEFAULT_DEVICE_VALIDATOR_MUST_BE_INTEGER",
	    				new Format[]{null}, new Object[]{getLabel("DCRN")}, false));
	    	}
        }

        // walk up the parent chain to detect a loop back to this category
        String sCat = getValue("DCID");
        String sActCat = getValue("DCPA");
        // The walk ends on "-1". Each step loads the parent through getExternalRecord and reads
        // that record's DCPA. For example, with DCID 5, DCPA 3, and record 3 having DCPA 5, the
        // second step matches and adds one error.
        while( ! "-1".equals(sActCat)) {
        	if( sActCat.equals(sCat)) {
        		m_errors.add(LocalizedMessage.getCompoundMessage("DEFAULT_DEVICE_VALIDATOR_LOOP_IN_CATEGORIES",
        				new Format[]{null}, new Object[]{getLabel("DCPA")}, false));
        		break;
        	}
        	RecordIterator ri = getExternalRecord(m_deviceCategoryTable, sActCat);
        	ri.next();
        	sActCat = ri.getValue("DCPA");
        }
    }
}
