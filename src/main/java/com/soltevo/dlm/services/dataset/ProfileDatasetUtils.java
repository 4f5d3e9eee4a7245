package com.soltevo.dlm.services.dataset;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.util.StandIn;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.profile.ConformanceStatus;
import com.soltevo.dlm.repository.profile.Dataset;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * The protection of profiles' datasets: the protection policies (those a protection-management
 * server holds, which the stand-in keeps as the lines of <stand-in dir>/protection-policies) and
 * the policy each dataset of the repository this thread works in follows.
 */
public class ProfileDatasetUtils {

    /**
     * @return the names of the protection policies, in the order of the file; none when it is
     *         missing
     */
    public List<String> getProtectionPolicies() {
        File policies = StandIn.getDirectory("protection-policies");
        List<String> names = new ArrayList<String>();
        try {
            for (String line : policies.isFile() ? Files.readAllLines(policies.toPath(), StandardCharsets.UTF_8) : names) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    names.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new OperationException(e);
        }
        return names;
    }

    /**
     * Makes the datasets of that name follow the policy.
     *
     * @throws OperationException for a policy the protection manager does not have
     */
    public void setProtectionPolicy(String datasetName, String policyName) {
        if (!getProtectionPolicies().contains(policyName)) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_PROTECTION_POLICY_UNKNOWN, policyName,
                    getProtectionPolicies()));
        }
        for (Dataset dataset : Repository.getCurrent().getSession().createQuery("from Dataset d where d.name = :name", Dataset.class)
                .setParameter("name", datasetName).list()) {
            dataset.setProtectionPolicyName(policyName);
            dataset.setConformanceStatus(ConformanceStatus.CONFORMANT);
        }
        Repository.getCurrent().autoCommit();
    }

    /**
     * The profile no longer protects its backups through the dataset, which it had on the host: the
     * protection manager stops protecting it, so it follows no policy and its conformance is
     * unknown. Its record stays for the profile's earlier versions.
     */
    public void deleteOrUpdateDataset(Dataset dataset, String oldHostName, String profileName) {
        dataset.setProtectionPolicyName(null);
        dataset.setConformanceStatus(ConformanceStatus.UNKNOWN);
        Repository.getCurrent().autoCommit();
    }
}
