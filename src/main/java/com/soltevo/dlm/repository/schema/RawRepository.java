package com.soltevo.dlm.repository.schema;

import java.util.Map;

import com.soltevo.dlm.repository.processing.SmoRepositoryVersionMapper;
import com.soltevo.dlm.utilities.SmoVersion;

/**
 * Facts of a repository database by schema version, read before the mapping can be used: the
 * prefix of its tables and the name of its property table.
 */
public final class RawRepository {

    public static final Map<Integer, String> TABLE_PREFIX = Map.of(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_2), "");

    public static final Map<Integer, String> REPOSITORYPROPERTY_TABLE_NAME = Map.of(
            SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_2), "REPOSITORYPROPERTY");

    private RawRepository() {}
}
