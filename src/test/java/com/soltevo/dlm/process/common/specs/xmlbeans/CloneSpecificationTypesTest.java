/*
 * Checks the compiled XMLBeans types of clone specifications in two directions. The first test
 * parses a database-part fragment and reads it back through the generated getters, including which
 * optional elements are set. The second builds a command list in memory, writes it with xmlText,
 * and parses the text again to check that the order survives.
 */
package com.soltevo.dlm.process.common.specs.xmlbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A clone specification's database part and a command list, read, built and written through the
 * compiled XMLBeans types.
 */
class CloneSpecificationTypesTest {

    /**
     * The fragment holds two control files, two redo groups, a parameter with a value, one with an
     * empty default, and an OS account; the ASM container, Oracle home and SQL statements are
     * absent, and the first test checks them unset.
     */
    private static final String DATABASE_PART = "<xml-fragment xmlns:s=\"urn:dlm:clonespec:psc\">"
            + "<s:controlfiles><s:file>/u01/clone/control01.ctl</s:file><s:file>/u02/clone/control02.ctl</s:file></s:controlfiles>"
            + "<s:redologs><s:redogroup><s:file>/u01/clone/redo01.log</s:file><s:number>1</s:number><s:size>50M</s:size></s:redogroup>"
            + "<s:redogroup><s:file>/u01/clone/redo02.log</s:file><s:number>2</s:number><s:size>50M</s:size></s:redogroup></s:redologs>"
            + "<s:parameters><s:parameter><s:name>db_block_size</s:name><s:value>8192</s:value></s:parameter>"
            + "<s:parameter><s:name>audit_file_dest</s:name><s:default/></s:parameter></s:parameters>"
            + "<s:oracle-os-account><s:username>oracle</s:username><s:group>dba</s:group></s:oracle-os-account>"
            + "</xml-fragment>";

    @Test
    void databasePartIsReadBackThroughTheGetters() throws Exception {
        DatabaseSpecificationType spec = DatabaseSpecificationType.Factory.parse(DATABASE_PART);

        // validate checks the parsed document against the schema the types were compiled from.
        assertTrue(spec.validate());
        List<FileType> controlFiles = spec.getControlfiles().getFileList();
        assertEquals(2, controlFiles.size());
        assertEquals("/u02/clone/control02.ctl", controlFiles.get(1).getStringValue());

        // Index 1 is the second redo group, numbered 2, with redo02.log as its one file.
        DatabaseSpecificationType.Redologs.Redogroup second = spec.getRedologs().getRedogroupArray(1);
        assertEquals(BigInteger.valueOf(2), second.getNumber());
        assertEquals("50M", second.getSize().getStringValue());
        assertEquals("/u01/clone/redo02.log", second.getFileArray(0).getStringValue());

        DatabaseSpecificationType.Parameters.Parameter[] parameters = spec.getParameters().getParameterArray();
        assertEquals("db_block_size", parameters[0].getName());
        assertEquals("8192", parameters[0].getValue());
        // Each parameter holds either a value or a default element: the first has only a value,
        // the second only the empty default.
        assertFalse(parameters[0].isSetDefault());
        assertFalse(parameters[1].isSetValue());
        assertTrue(parameters[1].isSetDefault());

        assertTrue(spec.isSetOracleOsAccount());
        assertEquals("oracle", spec.getOracleOsAccount().getUsername().getStringValue());
        assertEquals("dba", spec.getOracleOsAccount().getGroup().getStringValue());
        assertFalse(spec.isSetAsmContainer());
        assertFalse(spec.isSetOracleHome());
        assertFalse(spec.isSetSqlStatements());
    }

    @Test
    void commandListIsBuiltWrittenAndParsedAgain() throws Exception {
        DbCommandListType commands = DbCommandListType.Factory.newInstance();
        commands.addDbCommand("ALTER SYSTEM SWITCH LOGFILE");
        commands.addDbCommand("SHUTDOWN IMMEDIATE");
        // Inserting at index 0 puts STARTUP MOUNT before the two commands already added, giving
        // the order checked below.
        commands.insertDbCommand(0, "STARTUP MOUNT");

        DbCommandListType parsed = DbCommandListType.Factory.parse(commands.xmlText());

        assertEquals(List.of("STARTUP MOUNT", "ALTER SYSTEM SWITCH LOGFILE", "SHUTDOWN IMMEDIATE"), parsed.getDbCommandList());
        assertEquals(3, parsed.sizeOfDbCommandArray());
    }
}
