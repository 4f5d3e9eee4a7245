/* Stand-in for the maker's Oracle library (not served by any registry): the Oracle home and SID of an instance. */
package com.soltevo.oracle.platform;

import java.io.File;

import com.soltevo.common.util.StandIn;

import lombok.Value;

/**
 * Names an instance on this host: its Oracle home and SID. The stand-in's Oracle home is
 * <stand-in dir>/oracle, which holds a directory per instance.
 */
@Value
public class OracleEnvironment {
    File oracleHome;
    String SID;

    public OracleEnvironment(String sid) {
        this(StandIn.getDirectory("oracle"), sid);
    }

    public OracleEnvironment(File oracleHome, String sid) {
        this.oracleHome = oracleHome;
        this.SID = sid;
    }

    /**
     * @return the directory of the instance
     */
    public File getInstanceDirectory() {
        return new File(oracleHome, SID);
    }
}
