/*
 * Maps identity provider type strings to enum constants and answers case-insensitive questions
 * about a provider type string. Each constant holds a lowercase name that toString returns, so the
 * get...Str helpers hand out that stored form, while fromString, isValidProviderType and the
 * is...Provider predicates all compare through equalsName. A null argument matches nothing:
 * equalsIgnoreCase returns false for null, so the predicates return false and fromString returns
 * null.
 */
package com.wellato.sd;

public enum ProviderType {
    SF_IDP("salesforce"),
    KONYADS_IDP("konyads"),
    KONY_ACCOUNTS("kony_accounts"),
    USERSTORE("userstore"),
    SAML_OVER_ADFS("adfs_over_saml"),
    SKY("sky"),
    CUSTOM("custom"),
    FACEBOOK("facebook"),
    SITEMINDER("siteminder"),
    OAUTH2("oauth2"),
    OPENLDAP("openldap"),
    AZURE_SAML("azure_saml"),
    KONY_ACCOUNTS_MFA("kony_accounts_mfa"),
    OIDC_PROVIDER("oidc_provider");
    
    /**
     * Stored name used for matching and for toString; it can differ from the constant name, e.g.
     * SAML_OVER_ADFS holds "adfs_over_saml".
     */
    private String name;
    
    private ProviderType(String name) {
    	this.name = name;
    }
    
    /**
     * True exactly when fromString finds a constant, so "Facebook" is valid while an unknown or
     * null string is not.
     */
    public static boolean isValidProviderType(String provider) {
    	ProviderType providerType = fromString(provider);
    	if(providerType == null) {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Scans the constants in declaration order with a case-insensitive comparison, returning the
     * first match or null.
     */
    public static ProviderType fromString(String name){
    	for(ProviderType p: ProviderType.values()){
    		if(p.equalsName(name)){
    			return p;
    		}
    	}
    	return null;
    }
    
    public boolean equalsName(String otherName){
    	return name.equalsIgnoreCase(otherName);
    }

    @Override
    public String toString(){
       return this.name;
    }
    
    public static String getUserstoreProviderTypeStr() {
    	return USERSTORE.toString();
    }
    
    public static String getADProviderTypeStr() {
    	return KONYADS_IDP.toString();
    }
    
    public static String getKonyAccountsProviderTypeStr() {
    	return KONY_ACCOUNTS.toString();
    }
    
    public static String getMFAProviderTypeStr() {
    	return KONY_ACCOUNTS_MFA.toString();
    }
    
    public static boolean isUserstoreProvider(String providerType) {
    	return USERSTORE.equalsName(providerType);
    }
    
    public static boolean isKonyAccountsProvider(String providerType) {
    	return KONY_ACCOUNTS.equalsName(providerType);
    }
    
    public static boolean isADProvider(String providerType) {
    	return KONYADS_IDP.equalsName(providerType);
    }
    
    public static boolean isSalesForceProvider(String providerType) {
    	return SF_IDP.equalsName(providerType);
    }
    
    public static boolean isFacebookProvider(String providerType) {
    	return FACEBOOK.equalsName(providerType);
    }
    
    public static boolean isSiteminderProvider(String providerType) {
    	return SITEMINDER.equalsName(providerType);
    }
    
    /**
     * Covers both SAML variants, so an "azure_saml" provider also passes isAzureSamlProvider,
     * while "adfs_over_saml" passes only this check.
     */
    public static boolean isGenericSamlProvider(String providerType) {
    	return SAML_OVER_ADFS.equalsName(providerType) || AZURE_SAML.equalsName(providerType);
    }

    public static boolean isAzureSamlProvider(String providerType) {
    	return AZURE_SAML.equalsName(providerType);
    }
    
    public static boolean isOpenLDAPProvider(String providerType) {
    	return OPENLDAP.equalsName(providerType);
    }
    public static boolean isMFAProvider(String providerType) {
    	return KONY_ACCOUNTS_MFA.equalsName(providerType);
    }
    public static boolean isOAuth2Provider(String providerType) {
    	return OAUTH2.equalsName(providerType);
    }
    
    public static boolean isOIDCProvider(String providerType) {
        return OIDC_PROVIDER.equalsName(providerType);
    }
    
    public static boolean isSKYProvider(String providerType) {
    	return SKY.equalsName(providerType);
    }

}
