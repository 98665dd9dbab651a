package com.wellato.job.core;

import java.util.Map;

import org.quartz.JobDataMap;

/**
 * The data a job runs with: the job's own data with the data of the firing trigger (a run-now)
 * over it. As a Quartz {@link JobDataMap} it is a map of the values the job was given.
 */
public class MobileFabricJobDataMap extends JobDataMap {

    private static final long serialVersionUID = -2381707958101946617L;

    public MobileFabricJobDataMap(Map<?, ?> map) {
        super(map);
    }
}
