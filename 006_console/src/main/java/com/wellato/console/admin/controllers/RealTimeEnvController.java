/*
 * A Spring MVC controller under /realtimeenv that returns the monitoring view name and exposes
 * four data endpoints. Each data endpoint passes its request parameters straight to
 * RealTimeEnvHandler and returns the handler's result as the response body. The three graph
 * endpoints take optional from, to and instanceID parameters; when one is omitted, it reaches the
 * handler as null, not as zero or an empty string. Every data endpoint carries the same
 * @PreAuthorize permission expression, which is checked before the handler is reached.
 */
package com.wellato.console.admin.controllers;

import com.wellato.console.admin.handler.RealTimeEnvHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/realtimeenv")
public class RealTimeEnvController {

    @Autowired
    private RealTimeEnvHandler realTimeEnvHandler;

    @RequestMapping(value = "/realTimeEnvironment.html", method = RequestMethod.GET)
    public String getRealTimeMetricsView() throws IOException {
        return "realTimeEnvironment";
    }

    /**
     * from and to are boxed Longs, so an omitted bound is passed on as null and the handler
     * chooses what that means. The returned map is written to the body by Spring's message
     * conversion.
     */
    @RequestMapping(value = "/getEnvironmentCPUGraphData",method = RequestMethod.GET)
    @ResponseBody
    @PreAuthorize("hasPermission('KONY_SERVER_SHOW_ENVIRONMENT_MONITORING_DATA', 'true')")
    public Map<String, Object> getEnvironmentCPUGraphData(@RequestParam(value = "from", required = false)  Long from,
                                                            @RequestParam(value = "to", required = false) Long to,
                                                            @RequestParam(value = "instanceID", required = false) String instanceID){
        return realTimeEnvHandler.getEnvironmentCPUGraphData(from, to, instanceID);
    }

    /**
     * Same parameter handling and permission check as the CPU endpoint.
     */
    @RequestMapping(value = "/getEnvironmentMemoryGraphData",method = RequestMethod.GET)
    @ResponseBody
    @PreAuthorize("hasPermission('KONY_SERVER_SHOW_ENVIRONMENT_MONITORING_DATA', 'true')")
    public Map<String, Object> getEnvironmentMemoryGraphData(@RequestParam(value = "from", required = false)  Long from,
                                                             @RequestParam(value = "to", required = false) Long to,
                                                             @RequestParam(value = "instanceID", required = false) String instanceID){
        return realTimeEnvHandler.getEnvironmentMemoryGraphData(from, to, instanceID);
    }

    /**
     * Same parameter handling and permission check as the CPU endpoint.
     */
    @RequestMapping(value = "/getEnvironmentThreadGraphData",method = RequestMethod.GET)
    @ResponseBody
    @PreAuthorize("hasPermission('KONY_SERVER_SHOW_ENVIRONMENT_MONITORING_DATA', 'true')")
    public Map<String, Object> getEnvironmentThreadGraphData(@RequestParam(value = "from", required = false)  Long from,
                                                             @RequestParam(value = "to", required = false) Long to,
                                                             @RequestParam(value = "instanceID", required = false) String instanceID){
        return realTimeEnvHandler.getEnvironmentThreadGraphData(from, to, instanceID);
    }


    /**
     * Takes no parameters and returns the handler's list as the response body, behind the same
     * permission check.
     */
    @RequestMapping(value = "/getEnvNodeslist", method = RequestMethod.GET)
    @ResponseBody
    @PreAuthorize("hasPermission('KONY_SERVER_SHOW_ENVIRONMENT_MONITORING_DATA', 'true')")
    public List<String> getNodeslist() {
        return realTimeEnvHandler.getNodeslist();
    }
}
