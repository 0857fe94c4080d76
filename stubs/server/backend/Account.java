// Stand-in for the app's own backend API (api/ApiService.kt), which can't be had: the account
// endpoints of the replacement server (register with a registration code, sign in with phone + PIN,
// forgot / change PIN, logout, profile, device tokens). Codes and PINs go to the server log in place of
// an SMS.
package backend;

import backend.Http.Part;
import backend.Http.Req;
import backend.Store.User;
import com.google.gson.JsonObject;

import static backend.Catalog.fail;
import static backend.Catalog.ok;

final class Account {
    private final Store store;

    Account(Store store) { this.store = store; }

    private static boolean isPin(String pin) { return pin != null && pin.matches("\\d{4}"); }

    /** The "data" of the sign-in and verification replies. */
    private JsonObject session(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("id", u.id);
        d.addProperty("uniqueId", u.uniqueId); // Const.USER_UNIQUE_ID
        d.addProperty("name", u.name);
        d.addProperty("email", u.email);
        d.addProperty("phoneNumber", u.phone);
        d.addProperty("accessToken", store.login(u));
        d.addProperty("tokenType", "Bearer");
        d.addProperty("isSubscribed", store.subscribed(u));
        return d;
    }

    JsonObject register(Req r) {
        String name = trim(r.q("fullName")), email = trim(r.q("email")), phone = Store.normalizePhone(r.q("phoneNumber"));
        if (name.isEmpty() || phone.isEmpty()) return fail("Full name and phone number are required.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email address.");
        if (!phone.matches("\\+?\\d{7,15}")) return fail("Please enter a valid phone number.");
        User u = store.userByPhone(phone);
        if (u != null && u.active) return fail("This phone number is already registered. Please sign in.");
        if (u == null) u = store.newUser();
        u.name = name;
        u.email = email;
        u.phone = phone;
        u.regCode = store.code(4);
        saveDevice(u, r.q("token"));
        store.sms(phone, "Your registration code is " + u.regCode + ".");
        return ok("A registration code has been sent to " + phone + ".");
    }

    JsonObject resendCode(Req r) {
        User u = store.userByPhone(r.q("phoneNumber"));
        if (u == null || u.active) return fail("There is no pending registration for this phone number.");
        u.regCode = store.code(4);
        store.sms(u.phone, "Your registration code is " + u.regCode + ".");
        return ok("Code Resent");
    }

    /** A right code activates the account, sends its PIN and signs the user in. */
    JsonObject verifyCode(Req r) {
        User u = store.userByPhone(r.q("phoneNumber"));
        if (u == null || u.active || u.regCode == null) return fail("There is no pending registration for this phone number.");
        if (!u.regCode.equals(trim(r.q("verificationCode")))) return fail("The registration code is not correct.");
        u.active = true;
        u.regCode = null;
        u.pin = store.code(4);
        store.sms(u.phone, "Welcome! Your PIN is " + u.pin + ".");
        JsonObject o = ok("Registration complete. Your PIN has been sent to " + u.phone + ".");
        o.add("data", session(u));
        return o;
    }

    JsonObject login(Req r) {
        User u = store.userByPhone(r.q("phoneNumber"));
        if (u != null && !u.active) return fail("Please verify your phone number with the registration code first.");
        if (u == null || !u.pin.equals(r.field("password"))) return fail("Invalid phone number or PIN.");
        JsonObject o = ok("Logged In Successfully!!");
        o.add("data", session(u));
        return o;
    }

    JsonObject forgotPin(Req r) {
        User u = store.userByPhone(r.q("phoneNumber"));
        if (u == null || !u.active) return fail("No account was found for this phone number.");
        u.pin = store.code(4);
        store.sms(u.phone, "Your new PIN is " + u.pin + ".");
        return ok("A new PIN has been sent to " + u.phone + ".");
    }

    JsonObject changePin(User u, Req r) {
        String oldPin = r.field("oldPassword"), pin = r.field("newPassword"), confirm = r.field("newPasswordConfirmation");
        if (!u.pin.equals(oldPin)) return fail("The current PIN is not correct.");
        if (!isPin(pin)) return fail("The new PIN must be 4 digits.");
        if (!pin.equals(confirm)) return fail("The new PIN and its confirmation do not match.");
        u.pin = pin;
        return ok("PIN changed successfully.");
    }

    JsonObject logout(Req r) {
        store.sessions.remove(r.bearer());
        return ok("Logged out successfully.");
    }

    JsonObject profile(User u) {
        JsonObject d = new JsonObject();
        d.addProperty("id", u.id);
        d.addProperty("uniqueId", u.uniqueId);
        d.addProperty("name", u.name);
        d.addProperty("email", u.email);
        d.addProperty("image", u.image);
        d.addProperty("walletBalance", String.valueOf(u.coins));
        d.addProperty("phoneNumber", u.phone);
        d.addProperty("isSubscribed", store.subscribed(u));
        d.addProperty("subscriptionEndDate", u.subscribedUntil == null ? null : u.subscribedUntil.toString());
        JsonObject o = ok("");
        o.addProperty("customCode", "");
        o.addProperty("error_description", "");
        o.add("data", d);
        return o;
    }

    /** Name from the query (or a "name" part); an optional "image" file part becomes the profile image. */
    JsonObject updateProfile(User u, Req r) {
        String name = trim(r.q("name"));
        Part image = r.files.get("image");
        if (name.isEmpty() && image == null) return fail("Nothing to update.");
        if (image != null) {
            if (image.data.length == 0) return fail("The image is empty.");
            String ext = image.filename != null && image.filename.contains(".") ? image.filename.substring(image.filename.lastIndexOf('.')) : ".jpg";
            String path = "uploads/profile-" + u.id + "-" + System.currentTimeMillis() + ext.toLowerCase().replaceAll("[^.a-z0-9]", "");
            store.uploads.put(path, image.data);
            u.image = store.abs(path);
        }
        if (!name.isEmpty()) u.name = name;
        JsonObject o = profile(u);
        o.addProperty("message", "Profile updated successfully.");
        return o;
    }

    JsonObject saveDeviceToken(User u, Req r) {
        String t = trim(r.q("token"));
        if (t.isEmpty()) return fail("token is required.");
        saveDevice(u, t);
        return ok("Device token saved.");
    }

    private void saveDevice(User u, String token) {
        if (token != null && !token.isBlank() && !u.deviceTokens.contains(token)) u.deviceTokens.add(token);
    }

    JsonObject userExists(Req r) {
        User u = store.userByPhone(r.q("phoneNumber"));
        if (u == null || !u.active) return fail("No account was found for this phone number.");
        JsonObject o = ok("Account found.");
        o.addProperty("name", u.name);
        return o;
    }

    JsonObject isSubscribed(User u) {
        JsonObject o = ok();
        o.addProperty("isSubscribed", store.subscribed(u));
        o.addProperty("endDate", store.subscribed(u) ? u.subscribedUntil.toString() : null);
        return o;
    }

    static String trim(String s) { return s == null ? "" : s.trim(); }
}
