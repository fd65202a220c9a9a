/*
 * Minimal SMTP helpers over a caller-supplied reader and writer. sendCommand writes one
 * CRLF-terminated command, flushes and reads the reply with readResponse. It throws unless the
 * reply code starts with 2 or 3. sendClockInEmail builds a subject and an HTML body from the
 * clock-in outcome, then hands sending to SmtpSendTask.
 */
package app.clockin.helper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * 轻量级 SMTP 客户端，基于 BufferedReader/BufferedWriter 收发指令。
 */
public final class SmtpClient {
    public static void sendCommand(BufferedWriter bufferedWriter, BufferedReader bufferedReader, String command) throws Exception {
        bufferedWriter.write(command + "\r\n");
        // The flush is needed before reading: without it the command could sit in the buffer while
        // readLine waits for a reply.
        bufferedWriter.flush();

        String readResponse = readResponse(bufferedReader);
        // An empty string, returned when the stream ended, fails this test and raises the
        // exception.
        if (!readResponse.startsWith("2") && !readResponse.startsWith("3")) {
            throw new Exception("指令 [" + command + "] 失败: " + readResponse);
        }
    }

    /**
     * For a multi-line reply this returns the final line. For "250-a", "250-b", "250 OK" the loop
     * reads until "250 OK" and returns that. For a single-line reply it returns the first line.
     */
    public static String readResponse(BufferedReader bufferedReader) throws IOException {
        String readLine = bufferedReader.readLine();
        String currentLine = readLine;
        // 多行响应以 "xyz-" 开头，最后一行以 "xyz " 开头
        while (currentLine != null && currentLine.length() >= 4 && currentLine.charAt(3) == '-') {
            currentLine = bufferedReader.readLine();
            // If the stream ends or a malformed line appears before the "xyz " line, readLine
            // keeps the first line. For example, a first line of "250-a" still counts as success.
            if (currentLine != null && currentLine.length() >= 4 && currentLine.charAt(3) == ' ') {
                readLine = currentLine;
                break;
            }
        }
        return readLine == null ? "" : readLine;
    }

    public static SendResult sendClockInEmail(
            String smtpHost, String smtpPort, String smtpUser,
            String smtpPass, String to, boolean isSuccess,
            String message, String timestamp) {
        // Subject and the colour, heading and status text in the body are all chosen by isSuccess:
        // green #4CAF50 for success, red #F44336 for failure.
        String subject = isSuccess ? "【钉钉助手】打卡成功 ✅" : "【钉钉助手】打卡失败 ❌";
        // trimIndent drops the first and last blank lines and the shared leading indentation.
        // timestamp and message are inserted into the HTML as they are.
        String body = kotlin.text.StringsKt.trimIndent("\n            <div style=\"font-family: Arial, sans-serif; padding: 20px; border: 1px solid #eee; border-radius: 8px;\">\n                <h2 style=\"color: " + (isSuccess ? "#4CAF50" : "#F44336") + "; margin-top: 0;\">" + (isSuccess ? "打卡成功" : "打卡失败") + "</h2>\n                <div style=\"background-color: #f9f9f9; padding: 15px; border-radius: 4px; margin: 15px 0;\">\n                    <p style=\"margin: 5px 0;\"><b>时间:</b> " + timestamp + "</p>\n                    <p style=\"margin: 5px 0;\"><b>状态:</b> " + (isSuccess ? "正常" : "异常") + "</p>\n                </div>\n                <p style=\"color: #666;\"><b>详细信息:</b></p>\n                <p style=\"background-color: #fff; padding: 10px; border: 1px solid #ddd; border-radius: 4px;\">" + message + "</p>\n                <br/>\n                <hr style=\"border: 0; border-top: 1px solid #eee;\"/>\n                <p style=\"color: #999; font-size: 12px; text-align: center;\">— 来自钉钉助手自动发送 —</p>\n            </div>\n        ");
        // Network work runs on the caller's thread: call it from the IO dispatcher. SmtpSendTask
        // takes user, password, recipient, port and host in that order, unlike this method's
        // parameters.
        return new SmtpSendTask(smtpUser, smtpPass, to, smtpPort, smtpHost, subject, body).invoke();
    }
}
