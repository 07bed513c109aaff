package com.priberix.gabridge.web.model;

import java.util.Arrays;

/**
 * A service call from the page: GARun.run(moduleName, serviceName, methodName, params), with an
 * IResult put first in params when isUseCallbackParam is set.
 */
public class GARunModel {
    public String moduleName;
    public String serviceName;
    public String methodName;
    public Object[] params;
    public boolean isUseCallbackParam;

    @Override
    public String toString() {
        return "GARunModel{moduleName='" + moduleName + "', serviceName='" + serviceName + "', methodName='"
                + methodName + "', params=" + Arrays.toString(params) + ", isUseCallbackParam=" + isUseCallbackParam + "}";
    }
}
