/*
 * Keeps user records consistent and checks them. preValidate makes USID and UTMZ mandatory and
 * creates a per-plugin record keyed by this user and plugin wherever one is missing. It also keeps
 * at most one location flagged as the user's default. On the CopyUser button it loads another user
 * into a separate DBLDSEntry and copies over root columns, plugin settings, locations and groups.
 * validate checks the characters of USID and its uniqueness through a direct SQL query, then warns
 * about empty, deleted or duplicate locations and about groups that do not fit the rights code.
 * Last, it resolves the auth target through GROUP and SYSTEM and calls handlePw when the result is
 * "EP".
 */
package mellevex.layout.validator;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.jsputil.IMAdminToolbox;
import mellevex.jsputil.PluginToolbox;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.types.IMType;
import mellevex.types.flag.IMTypeur;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DefaultuserValidator extends DBValidator
{
  protected void preValidate()
  {
    this.setMandatoryError("USID");
    this.setMandatoryError("UTMZ");

    String[] plugins = PluginToolbox.getAllPlugins();
    // The first element of the root row ID becomes the first half of every plugin record key
    // below.
    String userID = m_rootRec.m_rowID.get(0);

    // first check that all PLUGINPERUSER records are created
    // PLEN --> true when the plugin limit is negative
    for (String plugId : plugins)
    {
      // An existing record is left untouched, so PLEN is set only on creation: a limit of -1 gives
      // "true", while 0 or 5 gives "false".
      RecordPointer ptr = new RecordPointer(PluginToolbox.PLUGINPERUSERTBL, Arrays.asList(new String[]
      { userID, plugId }));
      LDSRecord subrec = m_entry.getRecord(ptr);
      if (subrec == null)
      {
        subrec = m_entry.addRecord(PluginToolbox.PLUGINPERUSERTBL, m_rootRec);
        subrec.setID(Arrays.asList(new String[]
        { userID, plugId }));
        subrec.setValue("PLEN", (PluginToolbox.getLimitForPlugin(plugId) < 0) ? "true" : "false");
      }

    }

    // only one user location can be the default one: when one is set, reset the others.
    String refreshType = this.getRefreshType();
    if ("fieldChange".equals(refreshType) && "ULDU".equals(this.getRefreshingColid()))
    {
      RecordIterator it = this.getRefreshingRecords();
      while (it.next())
      {
        if ("yes".equals(it.getValue("ULDU")))
        {
          // reset all other records to "no"
          RecordIterator itLocs = this.getIterator(m_userLocationTable);
          while (itLocs.next())
          {
            itLocs.setValue("ULDU", "no");
          }
          it.setValue("ULDU", "yes");
        }
      }
    }

    // CopyUser button: copy the settings of another user into this one.
    if ("button".equals(refreshType) && "CopyUser".equals(this.getRefreshingMacroID()))
    {
      // With no otherID parameter nothing is copied and no error is raised.
      String copyOf = m_dataSource.getSession().request.getParameter("otherID");
      Helper.DEBUG("copyuserbutton:" + copyOf);

      if (copyOf != null)
      {
        try
        {
          // The other user is loaded into its own entry, and values are written only through this
          // validator and m_entry.
          DBLDSEntry entry = new DBLDSEntry((DBLayoutDataSource) m_dataSource);
          // get the record up
          entry.initFromExisting(copyOf);

          // get all from existing record, and put'em in this record.
          Set<String> colids = entry.getRootRecord().getColidSet();
          Iterator<String> itColids = colids.iterator();
          while (itColids.hasNext())
          {
            // skip identity, password, login state and contact columns
            String colid = itColids.next();
            // Each skipped column keeps this user's own value. Every other column of the other
            // user's root record overwrites the same column here.
            if ("USID".equals(colid))
            {
              continue;
            }
            if ("UPWD".equals(colid))
            {
              continue;
            }
            if ("UPW2".equals(colid))
            {
              continue;
            }
            if ("UACS".equals(colid))
            {
              continue;
            }
            if ("UACW".equals(colid))
            {
              continue;
            }
            if ("UCOD".equals(colid))
            {
              continue;
            }
            if ("UVER".equals(colid))
            {
              continue;
            }
            if ("UNAM".equals(colid))
            {
              continue;
            }
            if ("MAIL".equals(colid))
            {
              continue;
            }
            if ("UPH1".equals(colid))
            {
              continue;
            }
            if ("UPH2".equals(colid))
            {
              continue;
            }

            this.setValue(colid, entry.getRootRecord().getCurrentValue(colid, ""));
            Helper.DEBUG("Field " + colid + " set to:" + entry.getRootRecord().getCurrentValue(colid, ""));
          }

          // next, copy the plugin settings.
          for (String plugID : plugins)
          {
            RecordPointer ptr = new RecordPointer(PluginToolbox.PLUGINPERUSERTBL, Arrays.asList(new String[]
            { userID, plugID }));
            LDSRecord myRec = m_entry.getRecord(ptr);
            ptr = new RecordPointer(PluginToolbox.PLUGINPERUSERTBL, Arrays.asList(new String[]
            { copyOf, plugID }));
            LDSRecord theirRec = entry.getRecord(ptr);
            // Settings are copied only when both users already have the plugin record. The loop at
            // the top created this user's records, but a plugin missing on the other user is
            // skipped.
            if (myRec != null && theirRec != null)
            {
              Set<String> plugColids = theirRec.getColidSet();
              Iterator<String> itPlugColids = plugColids.iterator();
              while (itPlugColids.hasNext())
              {
                String colid = itPlugColids.next();
                // skip PLUS and PLNM
                if ("PLUS".equals(colid))
                {
                  continue;
                }
                if ("PLNM".equals(colid))
                {
                  continue;
                }

                myRec.setValue(colid, theirRec.getCurrentValue(colid, ""));
                Helper.DEBUG("Field " + colid + " set to:" + theirRec.getCurrentValue(colid, ""));
              }
            }
          }
          // also copy the user locations of the other user.
          boolean defaultLocFound = false;
          {
            // The scan runs before any copies are added, so only this user's existing locations
            // count.
            RecordIterator itL = this.getIterator(m_userLocationTable);
            while (itL.next())
            {
              if ("yes".equals(itL.getValue("ULDU")))
              {
                defaultLocFound = true;
              }
            }
          } // the default flag is copied only if this user has no default location yet.

          List<LDSRecord> otherUserLocations = entry.getRootRecord().getChildList(m_userLocationTable);
          for (LDSRecord userLoc : otherUserLocations)
          {
            // The other user's locations are appended, not merged, so a location both users share
            // appears twice and then draws the multiple-location warning in validate.
            LDSRecord copyLoc = m_entry.addRecord(m_userLocationTable, m_rootRec);
            // ULUI is set to this user, and the loop below skips ULUI so the copy cannot overwrite
            // it.
            copyLoc.setValue("ULUI", userID);

            Set<String> ulCol = userLoc.getColidSet();
            Iterator<String> ulCols = ulCol.iterator();
            while (ulCols.hasNext())
            {
              String colid4loc = ulCols.next();
              // skip ULID and ULUI; ULDU only if there is a default already.
              if ("ULID".equals(colid4loc))
              {
                continue;
              }
              if ("ULUI".equals(colid4loc))
              {
                continue;
              }
              // When this user already has a default, copied rows keep the ULDU that a new record
              // starts with; otherwise the other user's default flag comes along.
              if (defaultLocFound && "ULDU".equals(colid4loc))
              {
                continue;
              }

              copyLoc.setValue(colid4loc, userLoc.getCurrentValue(colid4loc, ""));
              Helper.DEBUG("Field " + colid4loc + " set to:" + userLoc.getCurrentValue(colid4loc, ""));
            }
          }

          // same with the user groups.
          List<LDSRecord> otherUserGroups = entry.getRootRecord().getChildList(m_userGroupTable);
          for (LDSRecord userGrp : otherUserGroups)
          {
            // Groups are appended the same way, with no special handling of any flag.
            LDSRecord copyGrp = m_entry.addRecord(m_userGroupTable, m_rootRec);
            copyGrp.setValue("UGUI", userID);

            Set<String> ugCol = userGrp.getColidSet();
            Iterator<String> ugCols = ugCol.iterator();
            while (ugCols.hasNext())
            {
              String colid4grp = ugCols.next();
              // skip UGID and UGUI
              if ("UGID".equals(colid4grp))
              {
                continue;
              }
              if ("UGUI".equals(colid4grp))
              {
                continue;
              }

              copyGrp.setValue(colid4grp, userGrp.getCurrentValue(colid4grp, ""));
              Helper.DEBUG("Field " + colid4grp + " set to:" + userGrp.getCurrentValue(colid4grp, ""));
            }
          }

        }
        catch (Exception e)
        {
          // A failure is logged and shown as an error, so the half-copied values are not saved.
          Helper.ERRORLOG("EXCEPTION:" + Helper.throwable2String(e));
          m_errors.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_COPY_FAILED") + " " + copyOf);
        }
      }
    }
  }

  public void validate()
  {
    Helper.DEBUG("DefaultuserValidator running");
    {
      String userID = this.getValue("USID");
      // On failure the return skips every later check, including the auth target and password
      // handling.
      if (!Helper.containsOnly(userID, "0..9a..zA..Z _."))
      {
        m_errors.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_BADID"));
        return;
      }
    }
    // USID must be unique; checked with a direct query.
    String theID = this.getRootRec().getCurrentValue("USID", "");
    if (!"".equals(theID))
    {
      try (Statement st = IMEnv.getDB().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY))
      {
        String query = "select * from " + this.getRootRec().m_stable + " where "
            + IMBaseFieldManager.staticGetDbName("USID") + " = '" + Helper.sqlEncode(theID) + "'";
        // For an existing record, its own row is excluded by its first ID column, so saving an
        // unchanged USID does not match itself.
        if (!this.getRootRec().isNew())
        {
          query += " AND " + this.getRootRec().m_IDfieldDbName.get(0) + " != '"
              + Helper.sqlEncode(this.getRootRec().m_rowID.get(0)) + "'";
        }
        Helper.DEBUG("USID query:" + query);
        ResultSet rs = st.executeQuery(query);
        if (rs != null)
        {
          // last() and getRow() give the row count, which relies on the scroll-insensitive
          // statement created above; beforeFirst() rewinds for the loop. Two other users with this
          // USID give getRow() == 2, one exists error, and one name error for each row with a
          // non-null name.
          rs.last();
          int dbResult = rs.getRow();
          rs.beforeFirst();
          if (dbResult > 0)
          {
            // not unique.
            m_errors.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_EXISTS") + " " + theID);
            while (rs.next())
            {
              String name = rs.getString(IMBaseFieldManager.staticGetDbName("UNAM"));
              if (name != null)
              {
                IMType typ = IMType.getTypeForColid("UNAM");
                name = typ.displayText(name);
                m_errors.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_USER_NAME") + " " + name);
              }
            }
          }
        }
      }
      catch (Throwable th)
      {
        // Any failure here, SQL errors included, becomes an unchecked exception that ends
        // validation instead of adding a message.
        throw new RuntimeException(Helper.throwable2String(th));
      }
    }

    {
      RecordIterator itLocs = this.getIterator(m_userLocationTable);
      boolean foundLoc = false;

      Set<String> locSet = new HashSet<>();
      if (!itLocs.isEmpty())
      {
        while (itLocs.next())
        {
          String theLoc = itLocs.getValue("ULLI");
          // An empty ULLI warns once for that row and skips the deleted and duplicate checks for
          // it.
          if (theLoc == null || "".equals(theLoc))
          {
            // warn, location should be selected.
            m_warnings.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_LOCATION_SHOULD_BE_SELECTED"));
            continue;
          }
          // further, we generate warnings if you show deleted or duplicate locations
          RecordIterator itMyLoc = itLocs.getIterator(m_locationTable);
          while (itMyLoc.next())
          {
            String deletedFlag = itMyLoc.getValue("LODD");
            String locName = itMyLoc.getValue("LONA");
            if ("yes".equals(deletedFlag))
            {
              m_warnings.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_DELETED_LOCATION")
                  + (locName == null ? "" : " " + locName));
            }
            else
            {
              foundLoc = true;
            }
            if (locName != null)
            {
              // locSet spans all rows, so three locations named X give two duplicate warnings.
              if (locSet.contains(locName))
              {
                // duplicate warning.
                m_warnings.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_MUTIPLE_LOCATION") + locName);
              }
              locSet.add(locName);
            }
          }
        }
      }
    } // end block

    // then, check on groups.
    {
      RecordIterator itGroups = this.getIterator(m_userGroupTable);
      boolean foundGrp = false;

      if (!itGroups.isEmpty())
      {
        // The loop stops at the first row with a non-empty UGGI, so foundGrp means at least one
        // group was chosen.
        while (itGroups.next())
        {
          String theGrp = itGroups.getValue("UGGI");
          if (theGrp == null || "".equals(theGrp))
          {
            continue;
          }
          foundGrp = true;
          break;
        }
      }

      // warn when groups are missing or not needed for these rights.
      String rightsCode = this.getValue("URGT");
      // The second condition is the exact negation of this rights test, so at most one of the two
      // warnings fires: rights containing "7" but not "A@X" need a group, and any other rights
      // should have none.
      if (IMTypeur.rightsIncluded(rightsCode, "7") && !IMTypeur.rightsIncluded(rightsCode, "A@X") && !foundGrp)
      {
        m_warnings.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_GROUP_MUST_BE_ADDED"));
      }
      if ((!IMTypeur.rightsIncluded(rightsCode, "7") || IMTypeur.rightsIncluded(rightsCode, "A@X")) && foundGrp)
      {
        m_warnings.add(LocalizedMessage.getSimpleMessage("USERVALIDATOR_GROUP_SHOULD_BE_REMOVED"));
      }
    }

    // select the auth target.
    String authTar = this.getValue("USAT");
    // Only null falls back to GROUP; an empty USAT is kept as it is and matches none of the
    // targets below.
    if (authTar == null)
    {
      authTar = "GROUP";
    }

    // The tests run in order, so "GROUP" can resolve to "SYSTEM", which then resolves to the
    // system target. For example, a group target of "SYSTEM" and a system target of "EP" lead to
    // handlePw.
    if ("GROUP".equals(authTar))
    {
      String grpName = this.getValue("UGRP");
      try
      {
        authTar = IMAdminToolbox.getGroupAuthTarget(grpName);
      }
      catch (IMException | SQLException e)
      {
        // The checked failure is rethrown as a RuntimeException naming the group.
        throw new RuntimeException("Getting auth target for group " + grpName + " failed: " + Helper.toString(e));
      }
    }

    if ("SYSTEM".equals(authTar))
    {
      authTar = IMAdminToolbox.getSysAuthTarget();
    }

    if ("EP".equals(authTar))
    {
      this.handlePw();
    }
  } // end validate
} // DefaultuserValidator
