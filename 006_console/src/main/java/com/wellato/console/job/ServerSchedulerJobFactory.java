package com.wellato.console.job;

import org.springframework.scheduling.quartz.SpringBeanJobFactory;

/**
 * The job factory of the server's Quartz scheduler: Spring's {@link SpringBeanJobFactory}, which,
 * declared as a bean of the application context, makes each job through the context's bean
 * factory, so the jobs' {@code @Autowired} fields are filled.
 */
public class ServerSchedulerJobFactory extends SpringBeanJobFactory {
}
