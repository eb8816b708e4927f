/*
 * Checks a scheduling order form and fills in some of its fields. The status in 0ZST is read as an
 * integer, with -80 when it is missing or not a number. preValidate marks mandatory fields and
 * fills derived fields: the minor flag, the amount due, the balance, and insurer and patient
 * values copied on a field-change refresh. validate compares current values with stored ones
 * through getValue and getDBValue. It adds entries to the inherited m_warnings list and calls
 * needRights when the status, the schedule times or device bookings require a permission.
 */
package mellevex.layout.validator;

import mellevex.scheduler.SchedulerInterface;
import mellevex.util.LocalizedMessage;

import java.text.Format;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

/**
 * Inherits from DBValidator the record iterators, the table handles named m_sch..., the warning
 * list and the rights checks that both methods use.
 */
public class DefaultschOrderValidator extends DBValidator {
	protected void preValidate() {
		// A blocker order skips the mandatory patient and 0ZRI checks and the 0YRI warning.
		boolean isBlocker = "yes".equals(getValue("0ZBL"));
		if (!isBlocker) {
			setMandatoryError("0ZPI");
			setMandatoryError("0ZRI");
			setMandatoryWarning("0YRI");
		}
		String orderStatusCode = getValue("0ZST");
		int orderStatusVal = -80;
		// If 0ZST is empty or not an integer, the status stays at -80.
		try { orderStatusVal = Integer.parseInt(orderStatusCode); } catch(Throwable t) {}
		RecordIterator rit = getIterator(m_schPatientTable);
		while (rit.next()) {
			String dob = rit.getValue("0BDT");
			// An empty date of birth, or one holding the "_" placeholder, leaves 0ZMN unchanged.
			if (!"".equals(dob) && !"_".equals(dob)) {
				try {
					GregorianCalendar cal = getCalendarFromDate(dob);
					cal.add(Calendar.YEAR, 18);
					// 0ZMN becomes "no" only when the patient's 18th birthday falls before the
					// order calendar date. A patient who turns 18 after that date gets "yes". With
					// several patient rows, the last parsable one decides.
					if (cal.before(getOrderCalendar(orderStatusVal))) {
						setValue("0ZMN", "no");
					}
					else {
						setValue("0ZMN", "yes");
					}
				} catch(Exception e) {}
			}
		}
		rit = getIterator(m_schProcedureTable);
		while (rit.next()) {
			// Any one unilateral procedure is enough to make 0ZLA mandatory at warning level.
			if ("Unilateral".equals(rit.getValue("0HLA"))) {
				setMandatoryWarning("0ZLA");
			}
		}
		String refreshingColid = getRefreshingColid();
		// Everything below runs only on a field-change refresh, and what it does depends on which
		// column triggered the refresh.
		if ("fieldChange".equals(getRefreshType())) {
			if ("0ZRI".equals(refreshingColid)) {
				rit = getIterator(m_schProcedureTable);
				while (rit.next()) {
					String prc = rit.getValue("0HCO");
					if (prc != null) {
						// Each procedure with a non-null 0HCO overwrites 0ZAM, so the last
						// procedure's value is kept.
						setValue("0ZAM", prc);
					}
				}
			}
			if ("0ZRI".equals(refreshingColid) || "0QPE".equals(refreshingColid)) {
				String amountDue = getValue("0ZAM");
				if (amountDue != null) {
					try {
						// If the amount due is not a number, the Throwable is swallowed and 0ZBA
						// stays unchanged. A portion that is not a number is skipped, and the
						// remaining portions are still subtracted.
						float fAmountDue = Float.parseFloat(amountDue);
						rit = getIterator(m_schOrderInsurerTable);
						while (rit.next()) {
							String portion = rit.getValue("0QPE");
							if (portion != null) {
								try {
									fAmountDue -= Float.parseFloat(portion);
								} catch(Throwable t) {}
							}
						}
						// The balance is clamped at zero. For example, 100 minus portions of 30
						// and 80 gives -10, which is stored as "0.0". With only the portion of 30
						// it would be "70.0", the float text form.
						if (fAmountDue < 0.0f) {
							fAmountDue = 0.0f;
						}
						setValue("0ZBA", fAmountDue + "");
					} catch(Throwable t) {}
				}
			}
			rit = null;
			boolean copyPatientInsurerValues = false;
			// A change to 0QPI copies values only into the refreshed insurer records. A change of
			// 0ZCS to -30 copies them into every order insurer record.
			if ("0QPI".equals(refreshingColid)) {
				copyPatientInsurerValues = true;
				rit = getRefreshingRecords();
			}
			else if ("0ZCS".equals(refreshingColid) && "-30".equals(getValue("0ZCS"))) {
				copyPatientInsurerValues = true;
				rit = getIterator(m_schOrderInsurerTable);
			}
			if (copyPatientInsurerValues && rit != null && !rit.isEmpty()) {
				while (rit.next()) {
					String insurerId = rit.getValue("0QPI");
					if (insurerId != null) {
						RecordIterator patients = getIterator(m_schPatientTable);
						while(patients.next()) {
							// get patient insurer record
							RecordIterator pInsurer = patients.getIterator(m_schPatientInsurerTable);
							while (pInsurer.next()) {
								if (insurerId.equals(pInsurer.getValue("0BID"))) {
									// Each patient insurer whose 0BID matches the order insurer's
									// 0QPI passes fourteen column pairs to copyValues, together
									// with that patient insurer record and the order insurer
									// record.
									copyValues(new String[][] {{"0BPO", "0QPO"}, {"0BED", "0QED"}, {"0BTD", "0QTD"}, {"0BGR", "0QGR"},
											{"0BAN", "0QAN"}, {"0BAS", "0QAS"}, {"0BAB", "0QAB"}, {"0BAR", "0QAR"},
											{"0BAE", "0QAE"}, {"0BA2", "0QA2"}, {"0BCI", "0QCI"}, {"0BST", "0QST"},
											{"0BZI", "0QZI"}, {"0BPH", "0QPH"}}, pInsurer, rit); 
								}
							}
						}
					}
				}
			}
			// && binds tighter than ||, so this runs on a 0ZPI change, or on a 0ZCS change whose
			// new value is -30.
			if ("0ZPI".equals(refreshingColid) || "0ZCS".equals(refreshingColid) && "-30".equals(getValue("0ZCS"))) {
				// copy patient values into the forms record
				String[][] corrFields = {{"0PPR", "0ZPR"}, {"0PWA", "0ZWA"}, {"0PBW", "0ZBW"}, {"0PAC", "0ZPA"}, 
						{"0MET", "0ZME"}, {"0HOC", "0ZHC"}, {"0HOB", "0ZHB"}, {"0WWM", "0ZWM"}, {"0PSU", "0ZPS"}, {"0CLA", "0ZCL"},
						{"0DIA", "0ZDI"}, {"0MMY", "0ZMM"}, {"0PIV", "0ZPV"}, {"0PGL", "0ZGL"}, {"0PAH", "0ZAH"}, {"0PKP", "0ZKP"},
						{"0PIP", "0ZIP"}, {"0PTB", "0ZTB"}, {"0PGB", "0ZGB"}, {"0PIE", "0ZII"}, {"0PWV", "0ZWV"}, {"0PWN", "0ZWN"},
						{"0PWP", "0ZWP"}, {"0PWI", "0ZWI"}, {"0PAN", "0ZAC"}, {"0PAP", "0ZAP"}, {"0PAT", "0ZAD"}
				};
				rit = getIterator(m_schPatientTable);
				while (rit.next()) {
					// One call is made per patient record, so with several patients the last
					// record's values are the ones left.
					copyValues(corrFields, rit, null);	
				}
			}
		}
	}
	
	/**
	 * Collects warnings and rights demands. It does not stop at the first problem, so one save can
	 * produce many warnings.
	 */
	public void validate() {
		boolean isBlocker = "yes".equals(getValue("0ZBL"));
		String orderStatusCode = getValue("0ZST");
		String prevOrderStatusCode = getDBValue("0ZST");
		int orderStatusVal = -80;
		int prevOrderStatusVal = -80;
		try { 
			orderStatusVal = Integer.parseInt(orderStatusCode);
			// Both values are parsed in one try block. If the current status fails to parse, the
			// previous one is never parsed and both stay -80. If only the previous one fails, it
			// alone stays -80.
			prevOrderStatusVal = Integer.parseInt(prevOrderStatusCode);
		} catch(Throwable t) {
		}
		// Only non-blocker orders need a unique 0ZAN on the order page and at least one referrer.
		if (!isBlocker) {
			shouldBeUnique("0ZAN", "orderPage");
			RecordIterator sorit = getIterator(m_schOrderReferrerTable);
			if (sorit.isEmpty()) {
				m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_AT_LEAST_ONE_REF"));
			}
		}
		
		RecordIterator rit = getIterator(m_schOrderInsurerTable);
		while (rit.next()) {
			String insurerId = rit.getValue("0QPI");
			if (insurerId != null) {
				RecordIterator patients = getIterator(m_schPatientTable);
				while(patients.next()) {
					// get patient insurer record
					RecordIterator pInsurer = patients.getIterator(m_schPatientInsurerTable);
					while (pInsurer.next()) {
						if (insurerId.equals(pInsurer.getValue("0BID"))) {
							RecordIterator patientInsurer = pInsurer.getIterator(m_schInsurerTable);
							while (patientInsurer.next()) {
								// One warning is added for each insurer that has 0IPR set to "yes"
								// and is linked to an order insurer row with an empty 0QCN.
								if ("yes".equals(patientInsurer.getValue("0IPR")) &&
										"".equals(rit.getValue("0QCN"))) {
									String insurerName = patientInsurer.getValue("0INA");
									m_warnings.add(LocalizedMessage.getCompoundMessage(
											"DEFAULT_SCH_ORDER_VALIDATOR_INSURANCE_COMPANY_CERTIFICATE",
											new Format[] {null}, new Object[] {insurerName}, false));
								}
							}
						}
					}
				}
			}
		}
		if ("yes".equals(getValue("0ZPR"))) {
			shouldHaveAttachment(LocalizedMessage.getSimpleMessage(
					"DEFAULT_SCH_ORDER_VALIDATOR_PATIENT_IS_PREGNANT"), "order", "Waiver Form");
		}
		String historyAnswer = getValue("0ZA1");
		// The history answer counts as given unless it is empty or "---". The kidney, asthma and
		// glucophage warnings need it.
		boolean haveHistory = !("".equals(historyAnswer) || "---".equals(historyAnswer));

		rit = getIterator(m_schPatientTable);
		while (rit.next()) {
			// Any value other than "F", including an empty one, counts as not female here.
			if (!"F".equals(rit.getValue("0SEX"))) { // not female
				if ("yes".equals(getValue("0ZPR"))) {
					m_warnings.add(LocalizedMessage.getSimpleMessage(
							"DEFAULT_SCH_ORDER_VALIDATOR_NOT_FEMALE_PREGNANCY_INDICATED"));
				}
				if (!"".equals(getValue("0ZLM"))) {
					m_warnings.add(LocalizedMessage.getSimpleMessage(
							"DEFAULT_SCH_ORDER_VALIDATOR_NOT_FEMALE_MENSTRUAL_PERIOD_INDICATED"));
				}
			}
			RecordIterator procit = getIterator(m_schProcedureTable);
			while (procit.next()) {
				String procedureType = procit.getValue("0HTY");
				// This check sits inside the procedure loop, so it adds one warning for each
				// procedure row.
				if (haveHistory && "yes".equals(getValue("0ZKP"))) {
					m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_CONTRAST_AGENT_KIDNEY_PROBLEMS"));
				}
				// Each MR warning gets the localized MR procedure name as its single argument.
				if ("MR".equals(procedureType)) {
					String procName = LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_MR_PROCEDURE_SCHEDULED");
					if ("yes".equals(getValue("0ZPA"))) { 
						m_warnings.add(LocalizedMessage.getCompoundMessage(
								"DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_PACEMAKER",
								new Format[] {null}, new Object[] {procName}, false));						
					}
					if ("yes".equals(getValue("0ZME"))) { 
						m_warnings.add(LocalizedMessage.getCompoundMessage(
								"DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_METAL_IMPLANTS",
								new Format[] {null}, new Object[] {procName}, false));						
					}
					if ("yes".equals(getValue("0ZWM"))) { 
						m_warnings.add(LocalizedMessage.getCompoundMessage(
								"DEFAULT_SCH_ORDER_VALIDATOR_MR_WORKS_WITH_METAL",
								new Format[] {null}, new Object[] {procName}, false));						
					}
					if ("yes".equals(getValue("0ZHC"))) { 
						m_warnings.add(LocalizedMessage.getCompoundMessage(
								"DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_CANCER_HISTORY",
								new Format[] {null}, new Object[] {procName}, false));						
					}
					if ("yes".equals(getValue("0ZHB"))) { 
						m_warnings.add(LocalizedMessage.getCompoundMessage(
								"DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_BRAIN_TUMOR_HISTORY",
								new Format[] {null}, new Object[] {procName}, false));						
					}
					if ("yes".equals(getValue("0ZPS"))) { 
						m_warnings.add(LocalizedMessage.getCompoundMessage(
								"DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_SURGERIES",
								new Format[] {null}, new Object[] {procName}, false));						
					}
					if (haveHistory && "yes".equals(getValue("0ZAH"))) {
						m_warnings.add(LocalizedMessage.getCompoundMessage(
								"DEFAULT_SCH_ORDER_VALIDATOR_MR_HAS_ASTHMA_HEY_FEVER",
								new Format[] {null}, new Object[] {procName}, false));						
					}
				}
				else if ("CT".equals(procedureType)) {
					// CT procedures get their own set of history checks. A procedure type other
					// than MR or CT gets none.
					String procName = LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_CT_PROCEDURE_SCHEDULED");
					if ("yes".equals(getValue("0ZDI"))) { 
						m_warnings.add(LocalizedMessage.getCompoundMessage(
								"DEFAULT_SCH_ORDER_VALIDATOR_CT_IS_DIABETIC",
								new Format[] {null}, new Object[] {procName}, false));						
					}
					if ("yes".equals(getValue("0ZMM"))) { 
						m_warnings.add(LocalizedMessage.getCompoundMessage(
								"DEFAULT_SCH_ORDER_VALIDATOR_CT_HAS_MULTIPLE_MYELOMA",
								new Format[] {null}, new Object[] {procName}, false));						
					}
					if ("yes".equals(getValue("0ZPV"))) { 
						m_warnings.add(LocalizedMessage.getCompoundMessage(
								"DEFAULT_SCH_ORDER_VALIDATOR_CT_HAD_IV_CONTRAST_PROBLEM",
								new Format[] {null}, new Object[] {procName}, false));						
					}
					if (haveHistory && "yes".equals(getValue("0ZGL"))) {
						m_warnings.add(LocalizedMessage.getCompoundMessage(
								"DEFAULT_SCH_ORDER_VALIDATOR_CT_TAKES_GLUCOPHAGE",
								new Format[] {null}, new Object[] {procName}, false));						
					}
					if ("yes".equals(getValue("0ZBW"))) { 
						String dob = rit.getValue("0BDT");
						if (!"".equals(dob)) {
							try {
								GregorianCalendar cal = getCalendarFromDate(dob);
								// The blood work warning fires when the patient's 50th birthday
								// falls before the order calendar date. A date that cannot be
								// parsed skips it.
								cal.add(Calendar.YEAR, 50);
								if (cal.before(getOrderCalendar(orderStatusVal))) {
									m_warnings.add(LocalizedMessage.getCompoundMessage(
											"DEFAULT_SCH_ORDER_VALIDATOR_CT_BLOOD_WORK_OVER_50",
											new Format[] {null}, new Object[] {procName}, false));						
								}
							} catch(Exception e) {}
						}
					}
				}
				String schStart = getValue("0ZSS");
				RecordIterator prit = procit.getIterator(m_schProcedureInterRelationTable);
				while (prit.next()) {
					String relatedProcCode = prit.getValue("0RPC");
					String relationType = prit.getValue("0RTY");
					String relatedRX = prit.getValue("0RU1");
					// shouldNotBeRelatedProcedures runs only for a "NotPaidInCaseOf" relation, and
					// only when the related code, the 0RU1 value and the schedule start are all
					// non-empty.
					if (!"".equals(relatedRX) && !"".equals(relatedProcCode) && !"".equals(schStart) &&
							"NotPaidInCaseOf".equals(relationType)) {
						shouldNotBeRelatedProcedures(getValue("0ZPI"), relatedProcCode, relatedRX, schStart,
							LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_ORDER_MAY_NOT_BE_PAID"),
							new String[] {"0ZAN", "0ZSS"});	
					}
				}
			}
		}
		
		if (!isBlocker) 
		{
			// laterality must be indicated only for unilateral procedures
			rit = getIterator(m_schProcedureTable);
			while (rit.next()) {
				// Laterality is checked procedure by procedure. A mix of unilateral and other
				// procedures can therefore produce both the "indicated" and the "not indicated"
				// warning.
				if (!"Unilateral".equals(rit.getValue("0HLA"))) {
					String laterality = getValue("0ZLA");
					if (!(laterality == null || "".equals(laterality) || "-".equals(laterality))) {
						m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_LATERALITY_INDICATED"));    		
					}
				}
				else {
					String laterality = getValue("0ZLA");
					if (laterality == null || "".equals(laterality) || "-".equals(laterality)) {
						m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_LATERALITY_NOT_INDICATED"));    		
					}
    			}
			}
		}
		
		// checked in or above
		if (orderStatusVal >= -30) {
			rit = getIterator(m_schPatientTable);
			while (rit.next()) {
	    		String dob = rit.getValue("0BDT");
	    		String sex = rit.getValue("0SEX");
	    		if (!"".equals(dob)) {
	    			try {
	    				GregorianCalendar cal = getCalendarFromDate(dob);
	    				cal.add(Calendar.YEAR, 12);
	    				// For a status of -30 or higher, a female patient past her 12th birthday
	    				// at the order calendar date must have 0ZPR and 0ZLM filled.
	    				if (cal.before(getOrderCalendar(orderStatusVal)) && "F".equals(sex)) {
		    				shouldBeFilled(new String[] {"0ZPR", "0ZLM"});
	    				}
	    			} catch(Exception e) {}
	    		}
			}
		}
		
		// on wait list
		if (orderStatusVal == -35) {
			// Orders on the wait list (-35) must have 0ZRF filled.
			shouldBeFilled(new String[] {"0ZRF"});
		}

		// scheduled
		if (orderStatusVal == -40) {
			String schStart = getValue("0ZSS");
			if (!("".equals(schStart) || "_".equals(schStart))) {
				GregorianCalendar cal = getCalendarFromDate(schStart);
				cal.add(Calendar.HOUR, 12);
				// A scheduled order whose start plus 12 hours is already past needs the A right
				// and also gets a warning.
				if (cal.before(new GregorianCalendar())) { 
					needRights("A", LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_NO_SCHEDULE_RIGHT_PAST_ORDER"));
					m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_PAST_SCHEDULE_SCHEDULED_STATUS"));					
				}
			}
		}
		
		// changing the schedule times requires the s right
		String origSS = getDBValue("0ZSS");
		String origSE = getDBValue("0ZSE");
		String newSS = getValue("0ZSS");
		String newSE = getValue("0ZSE");
		// Any change of start or end compared with the stored values needs the s right.
		if (!origSS.equals(newSS) || !origSE.equals(newSE)) {
			needRights("s", LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_NO_SCHEDULE_RIGHT"));
		}
		
		// unscheduling a previously scheduled order also needs the schedule right
		if (prevOrderStatusVal >= -40 && orderStatusVal == -80) {
			needRights("s", LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_NO_UNSCHEDULE_RIGHT"));
		}
		
		// rescheduling a checked in order -> warning
		if (!("".equals(origSS) || "".equals(origSE)) &&
		    (!origSS.equals(newSS) || !origSE.equals(newSE)) &&	
		    orderStatusVal >= -30) // checked in or above
		{
			m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_CHECKED_IN_RESCHEDULED"));
		}
		
		// unscheduling a checked in order -> warning
		if (prevOrderStatusVal >= -30 && orderStatusVal == -80) {
			m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_CHECKED_IN_UNSCHEDULED"));
		}

		// scheduled or above, except wait list
		if (orderStatusVal >= -40 && orderStatusVal != -35) {
			// check for patient
			String pid = getValue("0ZPI");
			String oid = getValue("0ZID");
			newSS = getValue("0ZSS");
			newSE = getValue("0ZSE");
			String newPlusSS = SchedulerInterface.addToDateTime(newSS, 1);
			// newPlusSS and minusSE shift the start forward and the end back by one unit of
			// SchedulerInterface.addToDateTime. This keeps orders that only touch at a boundary
			// from counting as overlaps.
			String minusSE = SchedulerInterface.addToDateTime(newSE, -1);
			if (!"".equals(pid)) {
				String message = LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_PATIENT_SCHEDULED_SAME_TIME");
				// other orders of the same patient starting within this order's time frame
				Properties p = new Properties();
				// The first query finds other orders of this patient whose start lies between this
				// start and end minus one. The "!" prefix on 0ZID excludes this order.
				p.setProperty("0ZSS", "(" + newSS + "-" + minusSE +")()()");
				p.setProperty("0ZPI", pid);
				p.setProperty("0ZID", "!" + oid);
				p.setProperty("0ZST", "-40;-30:");
				RecordIterator dbs = getDBIterator(new String[] {"0ZAN"}, p);
				if (!dbs.isEmpty()) { 
					m_warnings.add(message);
				}
				else {
					// other orders of the same patient spanning this order's start
					p.setProperty("0ZSS", "(-" + newSS + ")()()");
					p.setProperty("0ZSE", "(" + newPlusSS + "-)()()");
					dbs = getDBIterator(new String[] {"0ZAN"}, p);
					if (!dbs.isEmpty()) { 
						m_warnings.add(message);
					}
				}
				
			}
			
			// check for devices of the scheduled procedures
			int orderBlocksTime = 0;
			int deviceBlocksTime = 0;
			int timeOccupied = 0;
			rit = getIterator(m_schDeviceProcedureTable);
			while (rit.next()) {
				// The flags are reset for each device row, so each device is judged and reported
				// separately.
				orderBlocksTime = deviceBlocksTime = timeOccupied = 0;
				String deviceId = rit.getValue("0EDI");
				if (deviceId != null) {
					Properties p = new Properties();
					p.setProperty("0ZSS", "(" + newSS + "-" + minusSE +")()()");
					p.setProperty("0EDI", deviceId);
					p.setProperty("0ZID", "!" + oid);
					p.setProperty("0ZST", "-40;-30:");
					MTDBIterator dbs = getMTDBIterator(new String[] {"0ZBL"}, p);
					while (dbs.next()) {
						// For a blocker order, any overlapping non-blocker order sets
						// orderBlocksTime. For a normal order, an overlapping blocker sets
						// deviceBlocksTime. A normal overlap only sets timeOccupied and the loop
						// keeps looking for a blocker.
						if (isBlocker) {
							if (!"yes".equals(dbs.getValue("0ZBL"))) {
								orderBlocksTime = 1;
								break;
							}
						}
						else {
							if ("yes".equals(dbs.getValue("0ZBL"))) {
								deviceBlocksTime = 1;
								break;
							}
							else {
								timeOccupied = 1;								
							}
						}
					}
					// The spanning query runs only when the first query found no block.
					// timeOccupied may already be 1 from the first query.
					if (deviceBlocksTime == 0 && orderBlocksTime == 0) {
						p.setProperty("0ZSS", "(-" + newSS + ")()()");
						p.setProperty("0ZSE", "(" + newPlusSS + "-)()()");
						dbs = getMTDBIterator(new String[] {"0ZBL"}, p);
						while (dbs.next()) {
							if (isBlocker) {
								if (!"yes".equals(dbs.getValue("0ZBL"))) {
									orderBlocksTime = 1;								
									break;
								}
							}
							else {
								if ("yes".equals(dbs.getValue("0ZBL"))) {
									deviceBlocksTime = 1;								
									break;
								}
								else {
									timeOccupied = 1;
								}
							}
						}						
					}
					// Only one outcome is reported per device, in this order of priority: order
					// blocks time, device blocked, then double booking.
					if (orderBlocksTime != 0) {
						m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_ORDERS_BLOCK_TIME"));
					}
					else if (deviceBlocksTime != 0) {
						m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_DEVICE_BLOCKED_ORDER_TIME"));
					}
					else if (timeOccupied != 0) {
						needRights("b", LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_NO_RIGHT_DOUBLE_BOOK")); 
						// double booking requires the b right
						m_warnings.add(LocalizedMessage.getSimpleMessage("DEFAULT_SCH_ORDER_VALIDATOR_ANOTHER_ORDER_SAME_TIME"));
					}
				}
			}
		}
	}
	
}
