/*
 * Builds a zip archive of diagnostics for a profile and returns the archive's absolute path.
 * doExecute names the file after the profile and the current time to the millisecond and creates
 * the dumps directory if needed. It then writes entries through add: the log of one operation when
 * a label or id was given, the profile info rendered by reflection, every configuration property
 * as a key=value line, and a thread dump. Any IOException while writing is rethrown as an
 * OperationException.
 */
package com.soltevo.dlm.process.operation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.DumpResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.ui.cli.dump.ThreadDumper;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Writes a diagnostics archive for a profile, or for one of its operations named by label or id,
 * to dumps/ in the server's log directory: the operation's log, the profile's settings, the
 * server's configuration and a dump of its threads.
 */
public class DumpOperation extends NonOpCycleOperation<DumpResult> {

    private final String label;
    private final OperationId id;

    public DumpOperation(SnapManagerSession snapManagerSession, String profileName, String operationLabel, OperationId operationId) {
        super(snapManagerSession, profileName);
        // Empty values become null, so doExecute needs only a null test to decide whether an
        // operation log belongs in the archive.
        this.label = Utils.isEmpty(operationLabel) ? null : operationLabel;
        this.id = Utils.isEmpty(operationId) ? null : operationId;
    }

    @Override
    public void validate() {
        // No label-or-id requirement is checked here, because doExecute handles both being null by
        // leaving out operation.log.
        com.soltevo.dlm.process.common.ValidationUtils.validateNotLabelAndId(label, id);
    }

    @Override
    protected DumpResult doExecute() {
        File logs = ConfigManager.getConfigManager().getConfigAsFile(ConfigManager.ConfigEnum.SERVER_LOG_DIR);
        // Example: profile PROD gives dumps/PROD_yyyyMMdd_HHmmss_SSS.zip under the log directory,
        // so names differ down to the millisecond.
        File dump = new File(logs, "dumps/" + getProfileName() + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".zip");
        // The result of mkdirs is not checked. If the directory is missing, opening the
        // FileOutputStream below throws FileNotFoundException, an IOException that the catch turns
        // into an OperationException.
        dump.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dump))) {
            if (label != null || id != null) {
                OperationCycle operation = lookupRequiredOperationCycle(OperationCycle.class, id, label, getProfile(), null);
                File log = getLogFile(operation.getId());
                // A missing log file gives an empty operation.log entry instead of an error, so an
                // operation dump always has the same entry names.
                add(zip, "operation.log", log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "");
            }
            add(zip, "profile.txt", org.apache.commons.lang.builder.ToStringBuilder.reflectionToString(ProfileMapper.createProfileInfo(
                    getProfile())));
            StringBuilder configuration = new StringBuilder();
            // Properties iterate in hash order, so these lines come out unsorted.
            ConfigManager.getConfigManager().getProperties().forEach((key, value) -> configuration.append(key).append('=').append(value)
                    .append('\n'));
            add(zip, "configuration.properties", configuration.toString());
            add(zip, "threads.txt", new ThreadDumper(null).combinedThreadDump());
        } catch (IOException e) {
            throw new OperationException(e);
        }
        DumpResult result = new DumpResult();
        result.setOperationId(getOperationId());
        result.setDumpFilePath(dump.getAbsolutePath());
        return result;
    }

    /**
     * Writes one UTF-8 text entry. Closing it after the write finishes the entry before the next
     * putNextEntry begins another.
     */
    private static void add(ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_DUMP_OPERATION_NAME);
    }
}
