/*
 * Fetches the test cases of the package chosen in the sync list editor input from the server and
 * turns them into EDSEXAMTestCase objects keyed by sync id. executeOperation converts the input's
 * synced attribute pairs into RQAttributePairTO objects and sends them with the package id.
 * handleResult passes the returned list through fillExamTestCases, which builds one test case per
 * transfer object and copies each synced attribute into it via readEXAMTestCaseAttributes. The
 * editor input supplies the package and the attribute pairs, and each built test case is given a
 * reference to it. getExamTestCases returns null until handleResult has run.
 */
package de.vw.exam.client.requirements.doors.jobs;

import de.vw.exam.client.common.core.job.ServerProgressJob;
import de.vw.exam.client.requirements.doors.communication.DOORSMessages;
import de.vw.exam.client.requirements.doors.datamodel.EDSAttributeValue;
import de.vw.exam.client.requirements.doors.datamodel.EDSEXAMTestCase;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.internal.DoorsUtil;
import de.vw.exam.client.requirements.doors.preferences.SyncedAttributePair;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.basetypes.TagDefType;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;
import de.vw.exam.shared.ws1.requirements.RQAttributePairTO;
import de.vw.exam.shared.ws1.requirements.RQBooleanAttributeTO;
import de.vw.exam.shared.ws1.requirements.RQEnumAttributeTO;
import de.vw.exam.shared.ws1.requirements.RQExamTestCaseTO;
import de.vw.exam.shared.ws1.requirements.RQRichtextAttributeTO;
import de.vw.exam.shared.ws1.requirements.RQStringAttributeTO;
import de.vw.exam.shared.ws1.requirements.RQStringValueAttributeTO;
import de.vw.exam.shared.ws1.requirements.RQSyncAttributeTO;
import de.vw.exam.shared.ws1.requirements.RequirementsMeta;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;

public class ReadEXAMTestCasesJob extends ServerProgressJob<List<RQExamTestCaseTO>> implements GroupableJob
{
   
   /**
    * Job name passed to the superclass, equal to the simple class name "ReadEXAMTestCasesJob".
    */
   public static final String NAME = ReadEXAMTestCasesJob.class.getSimpleName();
   
   /**
    * Result of the last handleResult call; null before the first one and replaced by a new map on
    * each call.
    */
   private Map<String, EDSEXAMTestCase> examTestCases;
   
   private final SyncListEditorInput syncListEditorInput;

   public ReadEXAMTestCasesJob(SyncListEditorInput syncListEditorInput)
   {
      super(NAME);
      this.syncListEditorInput = syncListEditorInput;
   }
   
   @Override
   public int getTicks()
   {
      return -1;
   }

   /*
    * Builds the attribute pair transfer objects sent to the server.
    */
   protected static List<RQAttributePairTO> buildRQAttributePair(final SyncedAttributePair[] syncedAttributePairs)
   {
      // The output keeps the order of the input array, with one pair per element, so an empty
      // array gives an empty list.
      List<RQAttributePairTO> attributePairTOs = new ArrayList<RQAttributePairTO>();

      for (SyncedAttributePair attrPair : syncedAttributePairs)
      {
         String doorsAttributeName = attrPair.getDoorsAttributeName();
         String examAttributeName = attrPair.getExamAttributeName();
         DOORSMessages.TransferMode transferMode = attrPair.getTransferMode();

         // map the transfer mode to the attribute type
         TagDefType type = null;

         // TEXT and MULTI_VALUED_ENUM both become STRING; only RTF yields RICH_TEXT.
         switch (transferMode) {
         case RTF:
            type = TagDefType.RICH_TEXT;
            break;
         case TEXT:
            type = TagDefType.STRING;
            break;
         case MULTI_VALUED_ENUM:
            type = TagDefType.STRING;
            break;
         // Any other transfer mode leaves the type null, and the pair is still added with that
         // null type.
         default:
            break;
         }

         RQAttributePairTO attributePairTO = RequirementsMeta.FACTORY.createRQAttributePairTO();
         attributePairTO.setExamName(examAttributeName);
         attributePairTO.setRemoteName(doorsAttributeName);
         attributePairTO.setType(type);

         attributePairTOs.add(attributePairTO);
      }

      return attributePairTOs;
   }
   

   
   /**
    * Builds a map of the given testcases keyed by their sync id
    * 
    * @return HashMap
    */
   protected HashMap<String, EDSEXAMTestCase> fillExamTestCases(final List<RQExamTestCaseTO> readTestCases)
   {
      final HashMap<String, EDSEXAMTestCase> map = new HashMap<String, EDSEXAMTestCase>();
      
      // If two transfer objects share a sync id, the later one replaces the earlier in the map,
      // but attributes are still read for both.
      for(final RQExamTestCaseTO examTC: readTestCases)
      {
         String syncId = examTC.getSyncId();
         String id = examTC.getExamTestCase();
         String testCaseId = examTC.getTestCaseId();
         String tcName = examTC.getName();
         TestCaseState testCaseState = examTC.getTestCaseState();
         String testCaseStateComment = examTC.getTestCaseStateComment();
         String functionalRequirement = examTC.getFunctionalRequirement();
         TestCaseState shadowTCState = examTC.getShadowTestCaseState();
         String packagePath = examTC.getPackagePath();
         String packageIdPath = examTC.getPackageIdPath();
         // Formats the last write date, taken as milliseconds since the epoch, in the default time
         // zone; for example, 0 in UTC gives "01.01.1970 00:00:00". A new formatter is created for
         // each test case.
         SimpleDateFormat sdf =   new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
         Date d = new Date(examTC.getLastWriteDate());
         String lastChangeDate = sdf.format(d);
         EDSEXAMTestCase edsexamTestCase = new EDSEXAMTestCase(syncId, id, tcName, testCaseId, testCaseState, testCaseStateComment, functionalRequirement, shadowTCState, packagePath, packageIdPath, lastChangeDate, examTC.isContainsDuplicateSyncIds(), examTC.isCreatesDuplicateSyncIds(), examTC.isLegacy(), syncListEditorInput);
         map.put(examTC.getSyncId(), edsexamTestCase);
         // This runs after the put, so a RuntimeException here leaves fillExamTestCases without
         // returning, and no partial map reaches the caller.
         readEXAMTestCaseAttributes(examTC, edsexamTestCase);
      }
      
      return map;
   }
   
   public Map<String, EDSEXAMTestCase> getExamTestCases()
   {
      return this.examTestCases;
   }
   
   
   private void readEXAMTestCaseAttributes(final RQExamTestCaseTO rqSyncTestCaseTO, final EDSEXAMTestCase testCase)
   {
      // Every synced pair must match an attribute of the test case by name, or the method throws;
      // the attribute list is scanned once for each pair.
      for (SyncedAttributePair syncedAttributePair : syncListEditorInput.getSyncedAttributePairs())
      {
         EList<RQSyncAttributeTO> attributes = rqSyncTestCaseTO.getAttributes();
         String examAttributeName = syncedAttributePair.getExamAttributeName();
         boolean attributeFound = false;
         String attrTOValue = null;
         for (RQSyncAttributeTO attrTO : attributes)
         {
            // The name match is case sensitive, and if several attributes share the name, the last
            // matching one supplies the value.
            if (attrTO.getName().equals(examAttributeName))
            {
               // Rich text and boolean attributes are checked through DoorsUtil.checkTransferMode
               // against RTF and TEXT. Enum attributes must use TEXT, and string attributes TEXT
               // or MULTI_VALUED_ENUM; otherwise a RuntimeException names the allowed modes.
               if (attrTO instanceof RQRichtextAttributeTO)
               {
                  DoorsUtil.checkTransferMode(syncedAttributePair, DOORSMessages.TransferMode.RTF);
                  attrTOValue = ((RQStringValueAttributeTO) attrTO).getValue();
                  attributeFound = true;
               }
               else if (attrTO instanceof RQEnumAttributeTO)
               {
                  DOORSMessages.TransferMode transferMode = DoorsUtil.getTransferMode(syncedAttributePair);
                  if (!transferMode.equals(DOORSMessages.TransferMode.TEXT))
                  {
                     throw new RuntimeException(
                           "EXAM attribute '" + syncedAttributePair.getExamAttributeName() + "' and DOORS attribute '"
                                 + syncedAttributePair.getDoorsAttributeName()
                                 + "' cannot be synchronized with TransferMode '"
                                 + syncedAttributePair.getTransferMode().getLiteral()
                                 + "'. Use TransferMode 'Plain Text' instead.");
                  }
                  attrTOValue = ((RQStringValueAttributeTO) attrTO).getValue();
                  attributeFound = true;
               }
               else if (attrTO instanceof RQStringAttributeTO)
               {
                  DOORSMessages.TransferMode transferMode = DoorsUtil.getTransferMode(syncedAttributePair);
                  if (!transferMode.equals(DOORSMessages.TransferMode.TEXT)
                        && !transferMode.equals(DOORSMessages.TransferMode.MULTI_VALUED_ENUM))
                  {
                     throw new RuntimeException("EXAM attribute '" + syncedAttributePair.getExamAttributeName()
                           + "' and DOORS attribute '" + syncedAttributePair.getDoorsAttributeName()
                           + "' cannot be synchronized with TransferMode '"
                           + syncedAttributePair.getTransferMode().getLiteral()
                           + "'. Use TransferMode 'Plain Text' or 'Multi Valued Enum' instead.");
                  }
                  attrTOValue = ((RQStringValueAttributeTO) attrTO).getValue();
                  attributeFound = true;
               }
               else if (attrTO instanceof RQBooleanAttributeTO)
               {
                  DoorsUtil.checkTransferMode(syncedAttributePair, DOORSMessages.TransferMode.TEXT);
                  // A boolean is stored as the lower-cased name of its value literal, not as a
                  // Java boolean.
                  attrTOValue = ((RQBooleanAttributeTO) attrTO).getValue().getName().toLowerCase();
                  attributeFound = true;

               }
            }
         }
         // An attribute whose name matched but whose kind none of the branches handle also counts
         // as not found.
         if (!attributeFound)
         {
            throw new RuntimeException("EXAM TestCase '" + rqSyncTestCaseTO.getPackagePath() + "/"
                  + rqSyncTestCaseTO.getName() + "' has no attribute '" + examAttributeName + "'");
         }
         // A null value is kept as null rather than causing a failure.
         if (attrTOValue != null)
         {
            // Turns CR LF pairs into single newlines: the replacement "\\\n" is an escaped
            // newline, so "a\r\nb" becomes "a\nb". A lone "\r" or "\n" is left unchanged.
            attrTOValue = attrTOValue.replaceAll("\r\n", "\\\n");
         }
         // The value is stored under the test case attribute name, together with the pair's
         // transfer mode.
         testCase.addAttribute(examAttributeName, new EDSAttributeValue(examAttributeName, attrTOValue, syncedAttributePair.getTransferMode()));
      }
   }
   
   @Override
   protected Integer executeOperation() throws RemoteException, ExamException
   {
      // A null package from the editor input makes the getId call below throw a
      // NullPointerException.
      PackageTO selectedExamPackage = syncListEditorInput.getPackage();
      SyncedAttributePair[] syncedAttributePairs = syncListEditorInput.getSyncedAttributePairs();
      List<RQAttributePairTO> attributePairTOs = buildRQAttributePair(syncedAttributePairs);
      // Only the package id and the name and type pairs built from the editor input's synced
      // attribute pairs go to the server.
      return getServer().requirements().readTestCases(selectedExamPackage.getId(), attributePairTOs);
   }
   
   @Override
   protected boolean hasResult()
   {
      return true;
   }
   
   @Override
   protected IStatus handleResult(List<RQExamTestCaseTO> result)
   {
      examTestCases = new HashMap<String, EDSEXAMTestCase>();
      // The map is rebuilt from the whole result, so test cases from an earlier run are dropped.
      this.examTestCases = fillExamTestCases(result);
      
      return Status.OK_STATUS;
   }

}
