package com.soltevo.dlm.repository.schema;

/**
 * The tables of each repository schema version.
 */
public final class SchemaTables {

    /**
     * The tables of schema 3.2, as sql/create_3.2.0.sql creates them.
     */
    public static final String[] TABLE_LIST_32 = {"PROFILE", "PROFILEVERSION", "TARGETDATABASECREDENTIAL", "HOSTCREDENTIAL",
            "RMANDATABASECREDENTIAL", "RETENTIONPOLICY", "ARCHIVELOGSETTINGS", "DATASET", "PROFILENOTIFICATION", "PROFILEHISTORY",
            "OPERATIONCYCLE", "CONSOLIDATEDBACKUP", "DATABASEINSTANCECONTAINER", "FILECONTAINER", "OPERATIONHISTORY",
            "SUMMARYNOTIFICATION", "SUMMARYNOTIFICATIONPROFILE", "CONNECTMAPPINGSCONTAINER", "CONNECTION", "SNAPPOINTGROUP",
            "NOTIFICATIONSETTINGS", "REPOSITORYPROPERTY"};

    /**
     * The tables of schema 3.1 (sql/create_3.1.0.sql): those of 3.2 but for the repository's
     * notification settings and summary notifications.
     */
    public static final String[] TABLE_LIST_31 = {"PROFILE", "PROFILEVERSION", "TARGETDATABASECREDENTIAL", "HOSTCREDENTIAL",
            "RMANDATABASECREDENTIAL", "RETENTIONPOLICY", "ARCHIVELOGSETTINGS", "DATASET", "PROFILENOTIFICATION", "PROFILEHISTORY",
            "OPERATIONCYCLE", "CONSOLIDATEDBACKUP", "DATABASEINSTANCECONTAINER", "FILECONTAINER", "OPERATIONHISTORY",
            "CONNECTMAPPINGSCONTAINER", "CONNECTION", "SNAPPOINTGROUP", "REPOSITORYPROPERTY"};

    /**
     * The tables of schema 3.0 (sql/create_3.0.0.sql): those of 3.1 but for the operation
     * history's and the profile notification's.
     */
    public static final String[] TABLE_LIST_30 = {"PROFILE", "PROFILEVERSION", "TARGETDATABASECREDENTIAL", "HOSTCREDENTIAL",
            "RMANDATABASECREDENTIAL", "RETENTIONPOLICY", "ARCHIVELOGSETTINGS", "DATASET", "OPERATIONCYCLE", "CONSOLIDATEDBACKUP",
            "DATABASEINSTANCECONTAINER", "FILECONTAINER", "CONNECTMAPPINGSCONTAINER", "CONNECTION", "SNAPPOINTGROUP", "REPOSITORYPROPERTY"};

    /**
     * The tables of schema 2.2 and before, whose host data are those of 3.0.
     */
    public static final String[] TABLE_LIST_2_2 = TABLE_LIST_30;

    private SchemaTables() {}
}
