package unnamed;

/**
 * Posted once the user agrees to the privacy policy.
 */
public class PrivacyAgreedEvent {
}
