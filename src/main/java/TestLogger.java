/*
 * Declares a JUnit test class with one test method that runs no checks.
 */
import org.junit.Test;

public class TestLogger {
    @Test
    public void testA() {
    }
}
