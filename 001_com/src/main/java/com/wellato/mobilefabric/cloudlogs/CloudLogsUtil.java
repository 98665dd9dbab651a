package com.wellato.mobilefabric.cloudlogs;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import software.amazon.awssdk.core.ResponseInputStream;
import software.amazon.awssdk.core.sync.ResponseTransformer;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.ec2.Ec2Client;
import software.amazon.awssdk.services.ec2.Ec2ClientBuilder;
import software.amazon.awssdk.services.ec2.model.Filter;
import software.amazon.awssdk.services.ec2.model.Instance;
import software.amazon.awssdk.services.ec2.model.Reservation;
import software.amazon.awssdk.services.ec2.model.Tag;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.model.GetObjectResponse;
import software.amazon.awssdk.services.s3.model.S3Object;

/**
 * The logs of the instances of a cloud (Elastic Beanstalk) environment: the instances are the EC2
 * instances tagged with the environment id; each instance's logs are kept in the environment's S3
 * bucket (elasticbeanstalk-&lt;region&gt;-&lt;account id&gt;) under
 * resources/environments/logs/&lt;log type&gt;/&lt;environment id&gt;/&lt;instance id&gt;/, where the
 * log type is publish (the rotated logs) or tail (the snapshots). A snapshot is requested by
 * tagging the environment's instances, which then put their latest log lines into the tail
 * folder.
 *
 * <p>The AWS clients take their credentials and region the AWS SDK's default way (the system
 * properties aws.accessKeyId, aws.secretAccessKey and aws.region, or the environment); the system
 * property aws.endpointUrl (or the environment variable AWS_ENDPOINT_URL) points them at another
 * endpoint, S3 then addressed by path.
 */
public final class CloudLogsUtil {

    private static final Logger LOGGER = Logger.getLogger(CloudLogsUtil.class);

    /** The log type (folder) of the snapshots. */
    public static final String SNAPSHOT_LOGS_FOLDER = "tail";

    /** The log type (folder) of the rotated logs. */
    static final String PUBLISHED_LOGS_FOLDER = "publish";

    /** The tag the environment's instances carry with the environment id. */
    static final String ENVIRONMENT_TAG = "elasticbeanstalk:environment-id";

    /** The tag that asks an instance for a snapshot of its logs, set to the time of the request. */
    static final String SNAPSHOT_REQUEST_TAG = "elasticbeanstalk:logs-snapshot-requested";

    private CloudLogsUtil() {
    }

    /**
     * @return the snapshot folder for "tail" (any case), else the folder of the rotated logs
     */
    public static String getLogType(final String logType) {
        return SNAPSHOT_LOGS_FOLDER.equalsIgnoreCase(StringUtils.trim(logType)) ? SNAPSHOT_LOGS_FOLDER : PUBLISHED_LOGS_FOLDER;
    }

    /**
     * @return the running and other instances of the environment
     */
    public static List<CloudInstance> getCloudInstances(final String environmentId) {
        final List<CloudInstance> instances = new ArrayList<>();
        try (Ec2Client ec2 = ec2Client()) {
            for (Reservation reservation : ec2.describeInstances(request -> request
                    .filters(Filter.builder().name("tag:" + ENVIRONMENT_TAG).values(environmentId).build())).reservations()) {
                for (Instance instance : reservation.instances()) {
                    instances.add(new CloudInstance(instance.instanceId(), instance.instanceTypeAsString(),
                            instance.state() == null ? null : instance.state().nameAsString(),
                            Objects.toString(instance.launchTime(), null), instance.privateIpAddress()));
                }
            }
        }
        return instances;
    }

    /**
     * Asks each instance of the environment for a snapshot of its logs.
     */
    public static void snapshotLogs(final String environmentId) {
        final List<String> instanceIds = new ArrayList<>();
        getCloudInstances(environmentId).forEach(instance -> instanceIds.add(instance.getInstanceId()));
        if (!instanceIds.isEmpty()) {
            try (Ec2Client ec2 = ec2Client()) {
                ec2.createTags(request -> request.resources(instanceIds)
                        .tags(Tag.builder().key(SNAPSHOT_REQUEST_TAG).value(Instant.now().toString()).build()));
            }
        }
        LOGGER.D().debugLog(Logger.T, "Log snapshot requested of {} instances of {}", instanceIds.size(), environmentId);
    }

    /**
     * @return the log files of the instance of the type, by name within the instance's folder
     */
    public static List<LogFilesBean> getCloudLogs(final String region, final String environmentId, final String accountId,
            final String instanceId, final String logType) {
        final List<LogFilesBean> logs = new ArrayList<>();
        final String prefix = logFolder(environmentId, instanceId, logType);
        try (S3Client s3 = s3Client(region)) {
            for (S3Object object : s3.listObjectsV2Paginator(request -> request.bucket(bucket(region, accountId)).prefix(prefix))
                    .contents()) {
                logs.add(new LogFilesBean(object.key().substring(prefix.length()), object.size(),
                        Objects.toString(object.lastModified(), null)));
            }
        }
        return logs;
    }

    /**
     * @return the log file; its content stays readable after the call and is to be closed by the
     *         reader
     */
    public static S3File downloadLogFile(final String region, final String fileName, final String environmentId,
            final String accountId, final String instanceId, final String logType) {
        final S3Client s3 = s3Client(region);
        final ResponseInputStream<GetObjectResponse> content;
        try {
            content = s3.getObject(request -> request.bucket(bucket(region, accountId))
                    .key(logFolder(environmentId, instanceId, logType) + fileName));
        } catch (RuntimeException e) {
            s3.close();
            throw e;
        }
        return new S3File(new FilterInputStream(content) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    s3.close();
                }
            }
        }, content.response().contentType(), content.response().contentLength().intValue());
    }

    /**
     * @return a new local folder holding every log file of the instance of the type
     */
    public static String downloadAll(final String region, final String environmentId, final String accountId,
            final String instanceId, final String logType) throws IOException {
        final List<String> fileNames = new ArrayList<>();
        getCloudLogs(region, environmentId, accountId, instanceId, logType).forEach(log -> fileNames.add(log.getFileName()));
        return downloadSelected(region, fileNames.toArray(new String[0]), environmentId, accountId, instanceId, logType);
    }

    /**
     * @return a new local folder, named after the instance, holding the named log files of the
     *         instance of the type
     */
    public static String downloadSelected(final String region, final String[] fileNames, final String environmentId,
            final String accountId, final String instanceId, final String logType) throws IOException {
        final File folder = new File(Files.createTempDirectory("cloudlogs-").toFile(), instanceId + "-" + UUID.randomUUID());
        Files.createDirectories(folder.toPath());
        try (S3Client s3 = s3Client(region)) {
            for (String fileName : fileNames) {
                final File target = new File(folder, new File(fileName).getName());
                s3.getObject(request -> request.bucket(bucket(region, accountId)).key(logFolder(environmentId, instanceId, logType)
                        + fileName), ResponseTransformer.toFile(target.toPath()));
            }
        }
        return folder.getAbsolutePath();
    }

    /**
     * Deletes the local folder of downloaded logs (with the temporary folder it was made in) and
     * the zip made of it; a null zip path is skipped.
     */
    public static void cleanupTempDir(final String instanceDir, final String zipFilePath) {
        if (instanceDir != null) {
            FileUtils.deleteQuietly(new File(instanceDir).getParentFile());
        }
        if (zipFilePath != null) {
            FileUtils.deleteQuietly(new File(zipFilePath));
        }
    }

    static String bucket(final String region, final String accountId) {
        return "elasticbeanstalk-" + region + "-" + accountId;
    }

    static String logFolder(final String environmentId, final String instanceId, final String logType) {
        return "resources/environments/logs/" + logType + "/" + environmentId + "/" + instanceId + "/";
    }

    private static S3Client s3Client(final String region) {
        final S3ClientBuilder builder = S3Client.builder().region(Region.of(region));
        final URI endpoint = endpoint();
        if (endpoint != null) {
            builder.endpointOverride(endpoint).forcePathStyle(true);
        }
        return builder.build();
    }

    private static Ec2Client ec2Client() {
        final Ec2ClientBuilder builder = Ec2Client.builder();
        final URI endpoint = endpoint();
        if (endpoint != null) {
            builder.endpointOverride(endpoint);
        }
        return builder.build();
    }

    private static URI endpoint() {
        final String endpoint = StringUtils.defaultIfBlank(System.getProperty("aws.endpointUrl"), System.getenv("AWS_ENDPOINT_URL"));
        return StringUtils.isBlank(endpoint) ? null : URI.create(endpoint);
    }
}
