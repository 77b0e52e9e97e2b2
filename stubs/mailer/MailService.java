// Stand-in for the mail service that sends the intruder captures from the owner's Google account
// (Google sign-in and the mail API), which is not rebuilt here. It takes each message and keeps
// it in an outbox, in memory and as a line in the app's file "outbox.txt", where a test or a try
// can read it; nothing leaves the device.
package mailer;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every send joins one static list under the class lock; outbox() returns a copy, and a failed
 * file write still leaves the message in that list.
 */
public class MailService {

    public static class Message {
        public final String from;
        public final String to;
        public final String subject;
        public final String body;
        public final File attachment;

        Message(String from, String to, String subject, String body, File attachment) {
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.attachment = attachment;
        }
    }

    private static final List<Message> outbox = new ArrayList<>();

    public static synchronized void send(Context context, String from, String to, String subject,
                                         String body, File attachment) {
        outbox.add(new Message(from, to, subject, body, attachment));
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "outbox.txt"), true)) {
            writer.write(from + " -> " + to + " | " + subject + " | " + body + " | " + attachment + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized List<Message> outbox() {
        return new ArrayList<>(outbox);
    }
}
