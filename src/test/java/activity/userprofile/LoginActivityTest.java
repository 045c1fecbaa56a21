package activity.userprofile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import testsupport.ServerTest;

public class LoginActivityTest extends ServerTest {

    @Test
    public void goodCredentialsOpenTheMainScreen() {
        Intent next = logIn("anna@acme.test", "Anna#2024");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        launch(MainActivity.class, next);
    }
}
