package com.soltevo.dlm.repository.schema;

import java.util.HashMap;
import java.util.Map;

import com.soltevo.dlm.repository.processing.SmoRepositoryVersionMapper;
import com.soltevo.dlm.utilities.SmoVersion;

/**
 * Facts of a repository database by schema version, read before the mapping can be used: the
 * prefix of its tables and the name of its property table.
 */
public final class RawRepository {

    /**
     * Where the host data of a version lie while hosts are moved to 3.2: those of 3.2 in the live
     * tables, those of older versions in the copy ("C_") of the tables the repository had.
     */
    public static final Map<Integer, String> TABLE_PREFIX = versions("C_", "");

    public static final Map<Integer, String> REPOSITORYPROPERTY_TABLE_NAME = versions("REPOSITORYPROPERTY", "REPOSITORYPROPERTY");

    private static Map<Integer, String> versions(String older, String current) {
        Map<Integer, String> values = new HashMap<Integer, String>();
        for (SmoVersion version : new SmoVersion[] {SmoVersion.V2_1_1, SmoVersion.V2_2, SmoVersion.V3_0, SmoVersion.V3_0_1, SmoVersion.V3_0_2,
            SmoVersion.V3_0_3, SmoVersion.V3_1}) {
            values.put(SmoRepositoryVersionMapper.toRepositoryVersion(version), older);
        }
        values.put(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_2), current);
        return values;
    }

    private RawRepository() {}
}
