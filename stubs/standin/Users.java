package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in data, not the real user store: the users file stubs/users.json that every stand-in
 * checks a login against.
 */
final class Users {

    static final class User {
        String login_id;
        String password;
        String host;
    }

    private Users() {
    }

    /**
     * Rereads stubs/users.json on each call; an unknown login id gives null.
     */
    static User find(String loginId) {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "users.json"))) {
            for (User user : new Gson().fromJson(reader, User[].class)) {
                if (user.login_id.equals(loginId)) {
                    return user;
                }
            }
            return null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean check(String loginId, String password) {
        User user = find(loginId);
        return user != null && user.password.equals(password);
    }
}
