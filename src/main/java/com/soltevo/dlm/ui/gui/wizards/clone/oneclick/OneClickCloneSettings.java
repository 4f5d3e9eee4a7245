/*
 * Holds the one-click clone wizard's choices and runs the chosen operation through the
 * SMGUIFacade. An OperationType selects one of three paths: a clone from an existing backup, a
 * clone made from the profile by backup label, or a backup. doExecuteOperation dispatches on that
 * type. Before any facade call it takes the pre/post task document from a SpecificationModel, and
 * getTaskSpecificationDocument strips empty task collections from it and caches it in fields. For
 * backups, setBackupModeAndRetentionTypeInfo copies the retention and backup mode into the info
 * object passed to createBackup, and the wizard pages fill every other field through the setters
 * before execution.
 */
package com.soltevo.dlm.ui.gui.wizards.clone.oneclick;

import com.soltevo.dlm.api.soap.BackupModeAndRetentionTypeInfo;
import com.soltevo.dlm.api.soap.DataBackupInfo;
import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.process.common.specs.CloneSpecificationWrapper;
import com.soltevo.dlm.process.common.specs.TaskSpecificationWrapper;
import com.soltevo.dlm.process.common.specs.xmlbeans.CloneSpecificationDocument;
import com.soltevo.dlm.process.common.specs.xmlbeans.PreposttaskSpecificationDocument;
import com.soltevo.dlm.process.common.specs.xmlbeans.TaskCollectionType;
import com.soltevo.dlm.process.common.specs.xmlbeans.TaskSpecificationType;
import com.soltevo.dlm.repository.processing.DatabaseOperationMode;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.ui.facade.BackupRetentionInfo;
import com.soltevo.dlm.ui.gui.snapmanager.SMGUIFacade;
import com.soltevo.dlm.ui.gui.wizards.clone.CloneSettings;
import com.soltevo.dlm.ui.gui.wizards.common.OperationStarter;
import com.soltevo.dlm.ui.gui.wizards.common.SpecificationModel;

public class OneClickCloneSettings extends CloneSettings {

   /**
    * Kind of operation to run. doExecuteOperation treats any value that is neither CLONE nor
    * ONE_CLICK_CLONE as a backup.
    */
   enum OperationType {
      ONE_CLICK_CLONE, CLONE, BACKUP;

      public boolean isOneClickClone() {
         return this == ONE_CLICK_CLONE;
      }

      public boolean isClone() {
         return this == CLONE;
      }

      public boolean isBackup() {
         return this == BACKUP;
      }
   }

   /**
    * Must be set before getOperationName, getOperationString or doExecuteOperation, because all
    * three dereference it.
    */
   private OperationType opType;
   private String backupComment;
   private DatabaseOperationMode backupType;
   private boolean forced;
   private boolean verify;
   /**
    * protect and protectNow reach createBackup as exclusive flags: whenever protectNow is true the
    * protect argument is forced to false.
    */
   private boolean protect;
   private boolean protectNow;
   private boolean isHotBackup;
   private RetentionClass retention;

   /**
    * Task specification for the backup path. Its getter creates it lazily, but doExecuteOperation
    * reads the field directly, so it must exist before a backup runs.
    */
   private SpecificationModel backupTaskSpecificationModel;

   /**
    * Cache of the last document, wrapper and specification handled by
    * getTaskSpecificationDocument, overwritten on every execution.
    */
   private PreposttaskSpecificationDocument taskSpecificationDocument;
   private TaskSpecificationWrapper taskWrapper;
   private TaskSpecificationType taskSpecification;
   private String taskSpecFileName;

   public OperationType getOpType() {
      return opType;
   }

   public void setOpType(OperationType opType) {
      this.opType = opType;
   }

   public boolean isVerify() {
      return verify;
   }

   public void setVerify(boolean verify) {
      this.verify = verify;
   }

   public RetentionClass getRetention() {
      return retention;
   }

   public void setRetention(RetentionClass retention) {
      this.retention = retention;
   }

   public DatabaseOperationMode getBackupType() {
      return backupType;
   }

   public void setBackupType(DatabaseOperationMode backupType) {
      this.backupType = backupType;
   }

   public String getBackupComment() {
      return backupComment;
   }

   public void setBackupComment(String backupComment) {
      this.backupComment = backupComment;
   }

   public boolean isForced() {
      return forced;
   }

   public void setForced(boolean forced) {
      this.forced = forced;
   }

   @Override
   public String getOperationName() {
      if (opType.isClone() || opType.isOneClickClone()) {
         return "Clone";
      }
      return "Backup";
   }

   @Override
   public String getOperationString() {
      if (opType.isClone() || opType.isOneClickClone()) {
         return super.getOperationString();
      }

      // The backup summary always reports a full backup with empty datafile and tablespace lists.
      // It needs backupType and retention to be non-null.
      return "Profile Name: " + getProfile().getName()
             + ", Is Online: " + this.backupType.isOnline()
             + ", Is Offline: " + this.backupType.isOffline()
             + ", Is Auto: " + this.backupType.isAuto()
             + ", Is Full: " + true
             + ", Datafiles: " + "()"
             + ", Tablespaces: " + "()"
             + ", Label: " + getBackupLabel()
             + ", Comment: " + getBackupComment()
             + ", Retention: " + retention.toLocalizedString()
             + ", Is Verify: " + verify
             + ", Is Force: " + forced
             + ", Is Protect: " + protect;
   }

   @Override
   protected SnapManagerResult doExecuteOperation(SMGUIFacade facade, OperationStarter os) {
      // The clone and task documents are read for every type, so a backup run also prunes the
      // clone task document before it swaps in its own.
      CloneSpecificationWrapper wrapper = getCloneSpecificationModel().getWrapper();
      CloneSpecificationDocument cloneSpecificationDocument = wrapper.getCloneSpecificationDocument();
      taskWrapper = getTaskSpecificationModel().getWrapper();
      taskSpecificationDocument = getTaskSpecificationDocument(taskWrapper);
      SnapManagerResult operationStatus = null;
      if (opType.isClone()) {

         operationStatus = facade.createClone(os, getProfile(), getBackupId(),
                                              false, getNewSID(), getHost(),
                                              getLabel(), getComment(),
                                              cloneSpecificationDocument,
                                              getSpaceReserveType().toSpaceReservation(),
                                              isFromSecondary(),
                                              getCopyID(), getRecoverFromLocations(),
                                              taskSpecificationDocument);
      } else if (opType.isOneClickClone()) {

         operationStatus = facade.createCloneFromProfile(os, getProfile(),
                                                         getBackupLabel(),
                                                         getNewSID(), getHost(),
                                                         getLabel(),
                                                         getComment(),
                                                         cloneSpecificationDocument,
                                                         getSpaceReserveType().toSpaceReservation(),
                                                         isFromSecondary(),
                                                         getCopyID(), getRecoverFromLocations(),
                                                         taskSpecificationDocument);
      } else {
         // The backup path uses its own task model, replacing the task document fetched above.
         taskWrapper = backupTaskSpecificationModel.getWrapper();
         taskSpecificationDocument = getTaskSpecificationDocument(taskWrapper);
         // With archive logs separated, a DataBackupInfo with null tablespace and file sets is
         // sent and FullBackupInfo is null. Otherwise a FullBackupInfo is sent and DataBackupInfo
         // is null.
         if (getProfile().isArchivelogsSeparated()) {
            DataBackupInfo dataBackupInfo = new DataBackupInfo();
            dataBackupInfo.setBackupTablespaceSet(null);
            dataBackupInfo.setBackupFileSet(null);
            dataBackupInfo.setDataBackupVerify(verify);
            setBackupModeAndRetentionTypeInfo(dataBackupInfo);
            // Whether archive logs go with the data backup follows the profile's
            // isIncludedWithOnline setting.
            boolean isArchiveogsBackup = getProfile().isIncludedWithOnline();

            // Protection flags traced: protect true and protectNow false pass protect=true,
            // protectNow=false and !protect=false. protectNow true passes protect=false whatever
            // protect holds, and !protect still reflects the protect field.
            return facade.createBackup(os, getProfile(), null, dataBackupInfo,
                                       isArchiveogsBackup, getBackupLabel(),
                                       backupComment, retention, protectNow ? false : protect,
                                       protectNow, !protect, null, null, verify, null, isForced(),
                                       taskSpecificationDocument, isHotBackup);

         } else {
            FullBackupInfo fullBackupInfo = new FullBackupInfo();
            fullBackupInfo.setIsFullBackupVerify(verify);
            setBackupModeAndRetentionTypeInfo(fullBackupInfo);
            // On this path the archive-log argument is always false.
            return facade.createBackup(os, getProfile(), fullBackupInfo, null,
                                       false, getBackupLabel(), backupComment,
                                       retention, protectNow ? false : protect, protectNow, !protect, null, null,
                                       verify, null, isForced(),
                                       taskSpecificationDocument, isHotBackup);

         }

      }
      // Only the two clone branches reach here; both backup branches return directly.
      return operationStatus;
   }

   /**
    * Reads the wrapper's document. When it has a task specification, this unsets pre-task and
    * post-task collections that exist but hold no tasks, and leaves absent ones alone. Example:
    * zero pre tasks and two post tasks leave only the post tasks. The document is changed in place
    * and also stored in taskSpecificationDocument and taskSpecification.
    */
   public PreposttaskSpecificationDocument getTaskSpecificationDocument(TaskSpecificationWrapper taskWrapper) {

      taskSpecificationDocument = taskWrapper.getTaskSpecificationDocument();
      taskSpecification = taskSpecificationDocument.getPreposttaskSpecification().getTaskSpecification();
      if (taskSpecification != null) {
         TaskCollectionType preTasks = taskSpecification.getPreTasks();
         if (preTasks != null && preTasks.getTaskList().isEmpty()) {
            taskSpecification.unsetPreTasks();
         }
         TaskCollectionType postTasks = taskSpecification.getPostTasks();
         if (postTasks != null && postTasks.getTaskList().isEmpty()) {
            taskSpecification.unsetPostTasks();
         }
      }
      return taskSpecificationDocument;
   }

   public boolean isProtect() {
      return protect;
   }

   public void setProtect(boolean protect) {
      this.protect = protect;
   }

   public boolean isProtectNow() {
      return protectNow;
   }

   public void setProtectNow(boolean protectNow) {
      this.protectNow = protectNow;
   }

   public boolean isHotBackup() {
      return isHotBackup;
   }

   public void setHotBackup(boolean isHotBackup) {
      this.isHotBackup = isHotBackup;
   }

   /**
    * Creates an empty SpecificationModel on first access, so callers never get null from this
    * getter.
    */
   public SpecificationModel getBackupTaskSpecificationModel() {
      if (backupTaskSpecificationModel == null) {
         backupTaskSpecificationModel = new SpecificationModel();
      }
      return backupTaskSpecificationModel;
   }

   public void setBackupTaskSpecificationModel(SpecificationModel backupTaskSpecificationModel) {
      this.backupTaskSpecificationModel = backupTaskSpecificationModel;
   }

   public String getTaskSpecFileName() {
      return taskSpecFileName;
   }

   public void setTaskSpecFileName(String taskSpecFileName) {
      this.taskSpecFileName = taskSpecFileName;
   }

   /**
    * Sets at most one retention flag and one mode flag on the given object, modifies it in place
    * and returns that same object. The retention is compared with the hourly, daily, weekly and
    * monthly classes in turn. When none matches, the BackupRetentionInfo is still
    * attached, but with no flag set. A mode other than AUTO, ONLINE or OFFLINE likewise sets no
    * mode flag. Both getRetention and getBackupType must be non-null.
    */
   public BackupModeAndRetentionTypeInfo setBackupModeAndRetentionTypeInfo(BackupModeAndRetentionTypeInfo backupModeAndRetentionTypeInfo) {
      BackupRetentionInfo backupRetentionInfo = new BackupRetentionInfo();
      if (getRetention() == RetentionClass.HOURLY) {
         backupRetentionInfo.setHourly(true);
      } else if (getRetention() == RetentionClass.DAILY) {
         backupRetentionInfo.setDaily(true);
      } else if (getRetention() == RetentionClass.WEEKLY) {
         backupRetentionInfo.setWeekly(true);
      } else if (getRetention() == RetentionClass.MONTHLY) {
         backupRetentionInfo.setMonthly(true);
      }
      backupModeAndRetentionTypeInfo.setBackupRetentionInfo(backupRetentionInfo);

      if (getBackupType().equals(DatabaseOperationMode.AUTO)) {
         backupModeAndRetentionTypeInfo.setAuto(true);
      } else if (getBackupType().equals(DatabaseOperationMode.ONLINE)) {
         backupModeAndRetentionTypeInfo.setOnline(true);
      } else if (getBackupType().equals(DatabaseOperationMode.OFFLINE)) {
         backupModeAndRetentionTypeInfo.setOffline(true);
      }

      return backupModeAndRetentionTypeInfo;
   }
}
