/*
 * Manages the publish lock row returned by PublishLockDAO and reports each outcome through the
 * HTTP response. To acquire the lock, the code validates the environment id, asks
 * ProcessInfoService and PublishHandler whether the server can publish, and then takes the row if
 * it is unlocked or its lock has expired. Taking the row writes a fresh UUID, the "locked" status
 * and the current time, and the new identifier is returned as JSON. To release it, the code
 * validates the environment, checks that the caller's lock id equals the stored identifier, and
 * writes the "unlocked" status. Each step re-reads the row through the DAO, and most failures are
 * logged and turned into status codes rather than thrown.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.PublishLockDAO;
import com.wellato.console.admin.domain.ProcessInfo;
import com.wellato.console.admin.domain.PublishLock;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.admin.handler.PublishHandler;
import com.wellato.console.constants.ConsoleConstants;
import com.wellato.console.utilities.PublishHelper;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.Date;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("publishLockService")
@Transactional
@Qualifier("tenantTransactionManager")
public class PublishLockService extends BaseDAOService<PublishLock, PublishLockDAO> {

    private static final Logger LOGGER = Logger.getLogger(PublishLockService.class);

    @Autowired
    private PublishLockDAO publishLockDAO;

    @Autowired
    private PublishValidationService publishValidationService;

    @Autowired
    private ProcessInfoService processInfoService;

    @Autowired
    private PublishHandler publishHandler;

    @Override
    public PublishLockDAO getDao() {
        // Both the base service and every read and write in this class use this injected DAO.
        return publishLockDAO;
    }

    // Validates the provided environment-id and Gets the publish lock
    // corresponding to the tenant-id
    public String acquirePublishLock(final HttpServletRequest request,final HttpServletResponse response, final String envid) {

        // The environment is validated before the server state is checked, so a bad environment id
        // gets a 400 without the publish status ever being queried.
        try {
            // Validate the Environment-id
            this.validateEnvironment(request,envid);

            if (isServerInPublishableState(request)) {
                LOGGER.D().debugLog(Logger.T, "Server is in publishable state. Proceeding to acquire lock.");
                return createPublishLock(response);
            } else {
                LOGGER.I().infoLog(Logger.T, "Not able to acquire lock since server is not in publishable state");
                return prepareErrorResponse(response, ConsoleConstants.PUBLISH_LOCK_NOT_AVAILABLE, "Server is not in publishable state");
            }
        } catch (final PublishValidationException exception) {
            LOGGER.E().errorLog(Logger.T, "Not able to acquire lock since environment validation has failed. Exception: ", exception);
            return prepareErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, "Exception while validating environment id");
        } catch (final Exception exception) {
            LOGGER.E().errorLog(Logger.T, "Failure in acquiring publish lock. Exception: ", exception);
            return prepareErrorResponse(response, ConsoleConstants.PUBLISH_LOCK_NOT_AVAILABLE, "Exception while obtaining publish lock");
        }
    }

    // Validates the provided environment-id and Resets the lock status to
    // unlocked
    public void releasePublishLock(final HttpServletRequest request, final HttpServletResponse response, final String envid, final String lockid) {
        try {
            // Validate the Environment-id
            this.validateEnvironment(request,envid);

            // A blank or null lock id gets a 400 before the database is touched.
            if(!StringUtils.isBlank(lockid)) {
                this.updateCurrentLockStatustoUnlocked(lockid,response);
            } else {
                LOGGER.E().errorLog(Logger.T, "Request to release lock does not contain proper lock identifier");
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        } catch (PublishValidationException exception) {
            LOGGER.E().errorLog(Logger.T, "Not able to acquire lock since environment validation has failed. Exception: ", exception);
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        } catch (Exception exception) {
            LOGGER.E().errorLog(Logger.T, "Failure in acquiring publish lock. Exception: ", exception);
        }
    }

    /**
     * There are four outcomes: a null row means the fetch failed and returns an error, an
     * "unlocked" row is taken, and a locked row is taken only if its last update is at least 20
     * minutes old, otherwise an error is returned. For example, a row locked 25 minutes ago is
     * taken over, but one locked 5 minutes ago is refused.
     */
    private String createPublishLock(final HttpServletResponse response) {
        PublishLock lock = getCurrentPublishLock();
        if (lock != null) {
            if (StringUtils.equals(lock.getLockStatus(), "unlocked")) {
                return generateNewLockIdAndUpdateLockStatus(lock, response);
            } else {
                Date prevLockCreatedTimestamp = lock.getLastUpdatedTimestamp();
                // A locked row with a null timestamp never counts as expired, so it can only be
                // freed by a release.
                if (prevLockCreatedTimestamp != null && hasTimeoutOccurred(prevLockCreatedTimestamp)) {
                    LOGGER.I().infoLog(Logger.T, "Time out for previous lock has occurred hence creating new lock");
                    return generateNewLockIdAndUpdateLockStatus(lock, response);
                } else {
                    LOGGER.E().errorLog(Logger.T, "Not able to acquire lock since current lock is in locked state and timeout has not occurred yet");
                }
            }
        } else {
            LOGGER.E().errorLog(Logger.T, "Not able to acquire lock due to error in fetching existing lock");
        }
        return prepareErrorResponse(response, ConsoleConstants.PUBLISH_LOCK_NOT_AVAILABLE, "Exception while obtaining publish lock");
    }

    private String generateNewLockIdAndUpdateLockStatus(final PublishLock lock, final HttpServletResponse response) {
        // updateCurrentLock returns false only when the DAO write throws, and that case is
        // reported as the lock being already held.
        if (updateCurrentLock(lock)) {
            return prepareSuccessResponse(response);
        } else {
            LOGGER.E().errorLog(Logger.T, "Not able to acquire lock since it has already been acquired by other client");
            return prepareErrorResponse(response, ConsoleConstants.PUBLISH_LOCK_NOT_AVAILABLE, "Publish lock is already acquired");
        }
    }

    /**
     * The statusCode argument is applied only to the HTTP status; the JSON body always carries
     * PUBLISH_LOCK_NOT_AVAILABLE as its code.
     */
    private String prepareErrorResponse(final HttpServletResponse response, final int statusCode,
                                            final String errorMessage) {
        response.setStatus(statusCode);
        return PublishHelper.prepareErrorJson(errorMessage, null,
                                                null, ConsoleConstants.PUBLISH_LOCK_NOT_AVAILABLE);
    }

    private String prepareSuccessResponse(final HttpServletResponse response) {
        // The identifier is read back through the DAO rather than taken from the entity just
        // written. If that fetch fails, the JSON holds a null identifier alongside a 200 status.
        String newLockIdentifier = getCurrentPublishLockIdentifier();
        LOGGER.I().infoLog(Logger.T, "Publish lock has been acquired with identifier: {}", newLockIdentifier);
        response.setStatus(HttpServletResponse.SC_OK);
        return PublishHelper.prepareSuccessJson("lock_identifier", newLockIdentifier);
    }
    
    private boolean isServerInPublishableState(HttpServletRequest request) {
        ProcessInfo processInfo = processInfoService.isProcessRunning();
        // The running-process info is passed to PublishHandler, and PublishHelper decides from the
        // returned status whether publishing may start.
        return PublishHelper.isServerReadyForPublish(publishHandler.getPublishStatus(processInfo, request, false));
    }

    private TenantBean<AppCache> validateEnvironment (HttpServletRequest request, String envid) throws PublishValidationException {
        // The tenant is resolved from the request, and PublishValidationService throws
        // PublishValidationException when envid does not fit that tenant.
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
        publishValidationService.validateEnvironment(envid, tenantBean);
        return tenantBean;
    }

    private String getCurrentPublishLockIdentifier() {
        PublishLock lock = getCurrentPublishLock();
        return lock != null ? lock.getLockIdentifier() : null;
    }

    /**
     * Releasing is idempotent: a matching id on a row that is already unlocked still ends with
     * 202. A failed write sets 500 and returns early, so that status is not overwritten by the
     * 202.
     */
    private void updateCurrentLockStatustoUnlocked(final String lockid, HttpServletResponse response) {
        PublishLock lock = getCurrentPublishLock();
        if (lock != null) {
        
                    String currentLockIdentifier = lock.getLockIdentifier();
                    String currentLockStatus = lock.getLockStatus();
            
                    // A row with a null identifier or null status cannot be compared, so it is
                    // treated as a server-side error (500) rather than a bad request.
                    if(currentLockIdentifier != null && currentLockStatus != null) {
                        // The caller's id must exactly equal the stored identifier; any other
                        // value, including the id of an older lock, gets a 400.
                        if(currentLockIdentifier.equals(lockid)) {
            
                            if (StringUtils.equals(currentLockStatus, "unlocked")) {
                                LOGGER.I().infoLog(Logger.T, "Publish lock is already in the unlocked state");
                            } else {
                                lock.setLockStatus("unlocked");
                                try {
                                    this.getDao().updateEntity(lock);
                                    LOGGER.I().infoLog(Logger.T, "Publish lock status has been updated to unlocked");
                                } catch (Exception exception) {
                                    LOGGER.E().errorLog(Logger.T, "Exception while releasing the lock: ", exception);
                                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                                    return;
                                }
            
                                LOGGER.I().infoLog(Logger.T, "Publish lock has been unlocked, lock identifier: {}", currentLockIdentifier);
                            }
                            response.setStatus(HttpServletResponse.SC_ACCEPTED);
                        } else {
                            LOGGER.E().errorLog(Logger.T, "Not able to release lock due to lock identifier mismatch");
                            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                        }
                    } else {
                        LOGGER.E().errorLog(Logger.T, "Not able to release the publish lock due to invalid values of current LockIdentifier and LockStatus");
                        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                } else {
                    LOGGER.E().errorLog(Logger.T, "Not able to release the publish lock due to error in fetching current lock from DB");
                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
    }

    /**
     * DAO exceptions are swallowed here and turned into null, which every caller treats as a
     * failed fetch.
     */
    private PublishLock getCurrentPublishLock() {
        PublishLock lock = null;
        try {
            lock = getDao().getCurrentPublishLock();
        } catch (final Exception exception) {
            LOGGER.E().errorLog(Logger.T, "Error while fetching current publish lock: ", exception);
        }
        return lock;
    }

    private boolean updateCurrentLock(final PublishLock lock) {
        // The passed entity is changed in place before the write, so the new UUID, the "locked"
        // status and the timestamp are what get persisted.
        Date currentDate = new Date();
        String lockIdentifier = UUID.randomUUID().toString();
        lock.setLockIdentifier(lockIdentifier);
        lock.setLockStatus("locked");
        lock.setLastUpdatedTimestamp(currentDate);

        try {
            LOGGER.I().infoLog(Logger.T, "Creating new lock with identifier: {}", lockIdentifier);
            getDao().updateEntity(lock);
            LOGGER.I().infoLog(Logger.T, "New lock has been created");
            return true;
        } catch (final Exception exception) {
            LOGGER.E().errorLog(Logger.T, "Exception while creating new lock: ", exception);
        }
        return false;
    }

    // A lock older than 20 minutes is considered expired
    private boolean hasTimeoutOccurred(final Date previousLockCreatedTime) {
        boolean hasTimeoutOccurred = false;
        Date currentTime = new Date();
        // The difference is in milliseconds; for a lock updated 25 minutes ago it is 1500000,
        // which reaches the 1200000 threshold.
        long secondsElapsed = currentTime.getTime() - previousLockCreatedTime.getTime();
        if(secondsElapsed >= 1200000L) {
            hasTimeoutOccurred = true;
        }
        return hasTimeoutOccurred;
    }

}
