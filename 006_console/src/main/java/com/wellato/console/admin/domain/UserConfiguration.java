/*
 * JPA entity holding one named configuration property per group, where the table keeps each name
 * unique within its group. The stored value is used as is, and the encrypted flag decides what
 * each accessor returns: decrypted, encrypted, masked or blanked. In JSON, prop_value is read in
 * through setValue but written out through getMaskedValue, so an encrypted entry never leaves in
 * clear form. checkAndSetEncryptedValue reads both the group and the flag, so set those two before
 * calling it.
 */
package com.wellato.console.admin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wellato.console.admin.service.UserConfigGroup;
import com.solvavo.middleware.common.EncryptDecryptText;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "USER_CONFIGURATION", uniqueConstraints = {@UniqueConstraint(columnNames = {"PROP_NAME", "GROUP_ID"})})
public class UserConfiguration extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_USER_CONFIGURATION")
    @SequenceGenerator(name = "SEQ_USER_CONFIGURATION", sequenceName = "SEQ_USER_CONFIGURATION")
    @Column(name = "ID")
    private long id;

    @Column(name = "PROP_NAME", nullable = false)
    @JsonProperty("prop_name")
    private String key;

    @Column(name = "PROP_VALUE", nullable = false)
    private String value;

    @Column(name = "GROUP_ID", nullable = false)
    @Enumerated(EnumType.STRING)
    @JsonProperty("groupId")
    private UserConfigGroup groupId;

    // Nullable wrapper; isEncrypted treats a null column the same as false.
    @Column(name = "ENCRYPTED")
    private Boolean encrypted;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @JsonIgnore
    public String getValue() {
        return value;
    }

    @JsonProperty("prop_value")
    public void setValue(String value) {
        this.value = value;
    }

    // Decrypts only when the flag is set; for unflagged entries the stored text is returned
    // unchanged.
    @JsonIgnore
    public String getDecryptedValue() {
        return isEncrypted() ? EncryptDecryptText.decryptText(value) : value;
    }

    // Has a side effect: a CC-group entry flagged as encrypted has its flag cleared on this object
    // first, so it comes back plain and every later isEncrypted call returns false.
    @JsonIgnore
    public String getEncryptedValue() {
        if (UserConfigGroup.CC.equals(getGroupId()) && isEncrypted()) {
            setEncrypted(false);
        }
        return isEncrypted() ? EncryptDecryptText.encryptText(value) : value;

    }

    // Encrypted entries serialize as a fixed mask, so sending the JSON back in would store the
    // mask through setValue unless the caller handles it.
    @JsonProperty("prop_value")
    public String getMaskedValue() {
        return isEncrypted() ? "••••••" : value;
    }

    // Encrypted entries export as an empty string rather than as ciphertext.
    @JsonIgnore
    public String getValueForExport() {
        return isEncrypted() ? "" : value;
    }

    public UserConfigGroup getGroupId() {
        return groupId;
    }

    public void setGroupId(UserConfigGroup groupId) {
        this.groupId = groupId;
    }

    public Boolean isEncrypted() {
        return encrypted != null && encrypted == true;
    }

    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    // Only an SC-group entry already flagged as encrypted has the value encrypted before it is
    // stored. Any other group, or an unflagged entry, stores keyValue unchanged.
    public void checkAndSetEncryptedValue(String keyValue) {
        if (UserConfigGroup.SC.equals(getGroupId()) && isEncrypted()) {
            this.setValue(EncryptDecryptText.encryptText(keyValue));
        }
        else {
            this.setValue(keyValue);
        }
    }

}
