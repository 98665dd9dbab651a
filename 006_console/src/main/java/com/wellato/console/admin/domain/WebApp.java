/*
 * JPA entity describing one deployed web app: a required name plus version, zip name, channel list
 * and properties text. It links lazily to a ProcessInfo through process_id and owns a set of
 * WebAppContent rows. WebAppDetail turns an instance into a view by reading the channel string and
 * the process status and guid. The content rows are saved and deleted along with the web app
 * through the cascade on the collection.
 */
package com.wellato.console.admin.domain;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "webapp")
public class WebApp extends BaseEntity {

    private static final long   serialVersionUID = 1L;

    /**
     * Key drawn from the webapp_seq database sequence.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "webapp_seq")
    @SequenceGenerator(name = "webapp_seq", sequenceName = "webapp_seq")
    @Column(name = "webapp_id")
    private long                webAppId;

    @Column(name = "webapp_name", nullable = false)
    private String              webAppName;

    @Column(name = "webapp_version")
    private String              webAppVersion;

    @Column(name = "webapp_zip_name")
    private String              webAppZipName;

    /**
     * Comma-separated text; WebAppDetail splits it on commas to build its channel list.
     */
    @Column(name = "webapp_channel")
    private String              webAppChannel;

    @Column(name = "webapp_properties")
    private String              webAppProperties;

    /**
     * Lazy, so the linked process is loaded on first access, and reading it needs an open
     * persistence context.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "process_id")
    private ProcessInfo         processInfo;

    /**
     * The foreign key is owned by WebAppContent.webApp, so each content row must have its webApp
     * set or webapp_id stays unset. Removing a row from this set deletes it, and Hibernate expects
     * this managed set to be changed in place rather than swapped for a new one.
     */
    @OneToMany(mappedBy = "webApp", cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    private Set<WebAppContent>  webAppContent;

    public Set<WebAppContent> getWebAppContent() {
        return webAppContent;
    }

    public void setWebAppContent(Set<WebAppContent> webAppContent) {
        this.webAppContent = webAppContent;
    }

    public long getWebAppId() {
        return webAppId;
    }

    public void setWebAppId(long webAppId) {
        this.webAppId = webAppId;
    }

    public String getWebAppName() {
        return webAppName;
    }

    public void setWebAppName(String webAppName) {
        this.webAppName = webAppName;
    }

    public String getWebAppVersion() {
        return webAppVersion;
    }

    public void setWebAppVersion(String webAppVersion) {
        this.webAppVersion = webAppVersion;
    }

    public String getWebAppZipName() {
        return webAppZipName;
    }

    public void setWebAppZipName(String webAppZipName) {
        this.webAppZipName = webAppZipName;
    }

    public String getWebAppChannel() {
        return webAppChannel;
    }

    public void setWebAppChannel(String webAppChannel) {
        this.webAppChannel = webAppChannel;
    }

    public String getWebAppProperties() {
        return webAppProperties;
    }

    public void setWebAppProperties(String webAppProperties) {
        this.webAppProperties = webAppProperties;
    }

    public ProcessInfo getProcessInfo() {
        return processInfo;
    }

    public void setProcessInfo(ProcessInfo processInfo) {
        this.processInfo = processInfo;
    }

}
