package com.wellato.console.job;

import com.wellato.job.core.MobileFabricJobDataMap;
import com.wellato.job.exception.MobileFabricJobException;

/**
 * Interface defines execution of the configured service in a scheduled job
 * 
 *
 */
public interface JobServiceExecutor {
    /**
     * Execute service configured
     * 
     * @param jobDataMap 
     * 
     * @return Service response
     * @throws MobileFabricJobException
     */
    public String executeService(MobileFabricJobDataMap jobDataMap) throws MobileFabricJobException;
}
