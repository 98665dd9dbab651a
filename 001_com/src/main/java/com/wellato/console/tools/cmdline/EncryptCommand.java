/*
 * Implements the "encrypt" command, which takes a plain text password as its only positional
 * argument and prints its encrypted form. validate must run before execute: it rejects any
 * argument count other than one, so execute can read element 0 without a bounds check. A
 * MobileFabricException from encryption is printed on the console and turned into exit code 1.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.CryptoHelper;

import java.util.ArrayList;
import java.util.List;

@Parameters(commandDescription = "Generates an encrypted password from plain text password using default key."
    + " To use custom encryption key, set the property password.encryption.key.")
class EncryptCommand implements Command {

    @Parameter(description = "<plain text password>")
    private List<String> passwords = new ArrayList<String>();

    @Override
    public String getCommandName() {
        return "encrypt";
    }

    @Override
    public String getExampleMessage() {
        return 
            "For example, to encrypt password 'mypassword' do,"+
            NEW_LINE+
            "  java -jar mfcli.jar encrypt mypassword";
    }

    @Override
    public void validate() {
        if (passwords.size() != 1) {
            throw new ParameterException("Provide exactly one plain text password at a time to encrypt.");
        }
    }

    @Override
    public int execute() {
        try {
            String encryptedText = CryptoHelper.encrypt(passwords.get(0));
            ConsoleLogger.log("Encrypted password is: " + encryptedText);
            return 0;
        } catch (MobileFabricException e) {
            ConsoleLogger.error(e.getMessage());
            return 1;
        }
    }
}
