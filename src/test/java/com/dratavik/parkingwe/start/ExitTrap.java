package com.dratavik.parkingwe.start;

import java.security.Permission;

/**
 * Catches System.exit for the time of one action, so a test can see that the app ends its process. The call is
 * turned into an {@link Exited} exception that carries the status; nothing else is checked.
 */
@SuppressWarnings("removal")
public final class ExitTrap {

    /** Thrown in place of ending the JVM. */
    public static final class Exited extends SecurityException {
        public final int status;

        Exited(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    private ExitTrap() {
    }

    /** Runs the action and answers the exit status it asked for, or null when it did not exit. */
    public static Integer run(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new Exited(status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            action.run();
            return null;
        } catch (Exited exited) {
            return exited.status;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
