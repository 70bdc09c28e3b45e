/*
 * Stand-in for the DMR server, which can't be had here: JDK only, on 127.0.0.1.
 * Run: java stubs/DmrServer.java <port> <data file>   (stubs/dmr-data.tsv is an example)
 * It takes a POST whose form field "Request" holds a flat JSON object and answers
 * {"statuscode":"TXN"|"ERR","status":...,"data":...}. The tab-separated data file is read at start
 * and kept in memory, one record a line:
 *   account      UserID  Password  TransactionPassword
 *   remitter     RemitterID  Mobile  Name
 *   beneficiary  BeneficiaryID  RemitterID  Name  Account  IFSC  1 (verified) | 0
 *   dispute      UserID  TransID  DateTime  DisputeRemark  Message  DisputeStatus
 * Each OTP is printed on standard output: that line stands for the SMS.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DmrServer {
    static final List<String[]> rows = new ArrayList<>();
    static final Map<String, String> otps = new HashMap<>();
    static final Set<String> guids = new HashSet<>();
    static final SecureRandom random = new SecureRandom();
    static final String STRING = "\"((?:[^\"\\\\]|\\\\.)*)\"";

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            if (!line.isBlank()) rows.add(line.split("\t"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), reply;
            synchronized (rows) {
                reply = handle(URLDecoder.decode(form.replaceFirst("^(.*&)?Request=([^&]*).*$", "$2"), StandardCharsets.UTF_8));
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("DMR stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    static String handle(String json) {
        Map<String, String> req = new HashMap<>();
        Matcher m = Pattern.compile(STRING + "\\s*:\\s*(?:" + STRING + "|([^,}\\s]+))").matcher(json);
        while (m.find()) req.put(unescape(m.group(1)), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
        String[] account = find("account", 1, req.get("UserID"));
        if (account == null || !account[2].equals(req.get("Password"))) return err("Invalid UserID or Password");
        String method = String.valueOf(req.get("MethodName")), remitterId = req.get("RemitterID");
        String[] remitter = find("remitter", 2, req.get("RemitterMobile")), beneficiary = find("beneficiary", 1, req.get("BeneficiaryID"));
        double amount = number(req.get("Amount"));
        boolean delete = method.startsWith("BeneficiaryDelete");
        String otpKey = delete + remitterId + "/" + req.get("BeneficiaryID");
        if (method.startsWith("Beneficiary") && (beneficiary == null || !beneficiary[2].equals(remitterId))) {
            return err("Beneficiary not found for this remitter");
        }
        switch (method) {
            case "GetSurchargeAmount":
                if (!(amount > 0)) return err("Invalid Amount");
                return txn("Surcharge", object("surcharge", String.format("%.2f", Math.max(10, amount / 100))));
            case "FundTransfer":
                if (!account[3].equals(req.get("TransactionPassword"))) return err("Invalid Transaction Password");
                if (remitter == null || beneficiary == null || !beneficiary[2].equals(remitter[1])) return err("Beneficiary not found for this remitter");
                if (!beneficiary[6].equals("1")) return err("Beneficiary is not verified");
                if (!(amount >= 10 && amount <= 5000)) return err("Enter Amount Range between Rs 10 to Rs 5000");
                if (req.get("GUID") == null || !guids.add(req.get("GUID"))) return err("Duplicate transaction");
                return txn("Transaction Successful, Ref No " + (100000 + random.nextInt(900000)), "null");
            case "RemitterDetails":
                if (remitter == null) return err("Remitter not found");
                return txn("Success", "{\"remitter\":" + object("id", remitter[1], "name", remitter[3], "mobile", remitter[2])
                        + ",\"beneficiary\":" + list("beneficiary", 2, remitter[1], 0, "id", null, "name", "account", "ifsc", "status") + "}");
            case "BeneficiaryDelete":
            case "BeneficiaryRegistrationResendOTP":
                otps.put(otpKey, String.format("%06d", random.nextInt(1000000)));
                System.out.println("OTP " + otps.get(otpKey) + " for " + method + " of beneficiary " + beneficiary[1] + " (remitter " + remitterId + ")");
                return txn("OTP sent to the remitter's mobile", "null");
            case "BeneficiaryDeleteValidate":
            case "BeneficiaryRegistrationValidate":
                if (req.get("OTP") == null || !req.get("OTP").equals(otps.get(otpKey))) return err("Invalid OTP");
                otps.remove(otpKey);
                if (delete) rows.remove(beneficiary);
                else beneficiary[6] = "1";
                return txn(delete ? "Beneficiary deleted" : "Beneficiary verified", "null");
            case "RaiseDisputeSummary":
                double page = number(req.get("PageNo"));
                if (!(page >= 1)) return err("Invalid PageNo");
                return txn("Success", list("dispute", 1, account[1], ((int) page - 1) * 10, null, "TransID", "DateTime", "DisputeRemark", "Message", "DisputeStatus"));
            default:
                return err("Unknown MethodName " + method);
        }
    }

    /** The first row of that kind whose column holds value. */
    static String[] find(String kind, int column, String value) {
        for (String[] row : rows) {
            if (row[0].equals(kind) && row[column].equals(value)) return row;
        }
        return null;
    }

    /** A JSON array of the rows of that kind whose column holds value, from the first-th, ten at most; keys name columns 1, 2, ... (null: left out). */
    static String list(String kind, int column, String value, int first, String... keys) {
        StringJoiner out = new StringJoiner(",", "[", "]");
        int index = 0;
        for (String[] row : rows) {
            if (row[0].equals(kind) && row[column].equals(value) && index++ >= first && index <= first + 10) {
                StringJoiner object = new StringJoiner(",", "{", "}");
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i] != null) object.add(quote(keys[i]) + ":" + quote(row[i + 1]));
                }
                out.add(object.toString());
            }
        }
        return out.toString();
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static String unescape(String s) {
        return Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(s).replaceAll(r -> Matcher.quoteReplacement(r.group(1).length() > 1
                ? String.valueOf((char) Integer.parseInt(r.group(1).substring(1), 16)) : r.group(1)));
    }

    static String object(String... members) {
        StringJoiner out = new StringJoiner(",", "{", "}");
        for (int i = 0; i < members.length; i += 2) out.add(quote(members[i]) + ":" + quote(members[i + 1]));
        return out.toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String txn(String status, String data) {
        return "{\"statuscode\":\"TXN\",\"status\":" + quote(status) + ",\"data\":" + data + "}";
    }

    static String err(String status) {
        return "{\"statuscode\":\"ERR\",\"status\":" + quote(status) + ",\"data\":null}";
    }
}
