/*
 * Stand-in for a mail server (none can be reached from this machine): each message sent is written
 * as one file to <stand-in dir>/mail/.
 */
package com.soltevo.common.mail;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

import com.soltevo.common.util.StandIn;

public class Mailer {

    private final String mailHost;
    private final int port;

    /**
     * @param mailHost the SMTP server the message would go through, recorded with it
     */
    public Mailer(String mailHost, int port) {
        this.mailHost = mailHost;
        this.port = port;
    }

    /**
     * @return the file the message was written to
     */
    public File send(String from, String to, String subject, String body) {
        File mail = new File(StandIn.getDirectory("mail"), System.currentTimeMillis() + "-" + UUID.randomUUID() + ".eml");
        String message = "X-Mail-Host: " + mailHost + ":" + port + "\nDate: " + new Date() + "\nFrom: " + from + "\nTo: " + to
                + "\nSubject: " + subject + "\n\n" + body + "\n";
        try {
            mail.getParentFile().mkdirs();
            Files.write(mail.toPath(), message.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mail;
    }
}
