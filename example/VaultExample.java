import com.prirolio.vault.VaultConstants;
import com.prirolio.vault.VeSaaSVaultService;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Saves the given local file into the vault gzipped, prints the UNC pointer
 * it got back, then reads the document back and prints its content.
 * The vault comes from VAULT_BASE, VAULT_USER and VAULT_PASSWORD.
 */
public class VaultExample {

	/**
	 * An unset variable and an empty one both fall back to the default.
	 */
	private static String setting(String name, String fallback) {
		String value = System.getenv(name);
		return(value == null || value.isEmpty() ? fallback : value);
	}

	public static void main(String[] args) throws Exception {
		String base = setting("VAULT_BASE", "\\\\localhost\\vault");
		String user = setting("VAULT_USER", "vault");
		String password = setting("VAULT_PASSWORD", "vault");
		// The file to save is the first argument; running with no argument throws
		// ArrayIndexOutOfBoundsException.
		Path file = Paths.get(args[0]);
		String name = file.getFileName().toString();
		// Only the text after the last dot counts, so "report.tar.gz" gives "gz"; a name with no
		// dot is saved as "bin".
		String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "bin";

		VeSaaSVaultService vault = new VeSaaSVaultService();
		String uncPointer;
		try(InputStream source = Files.newInputStream(file)) {
			uncPointer = vault.saveFromStreamNtlmGz(source, base, user, password, "example", "DOC1",
					VaultConstants.FILE_LOCATION_TYPE_NATIVE, VaultConstants.PROCESSING_STAGE_FILE, extension, 0);
		}
		System.out.println(uncPointer);

		try(InputStream stream = vault.getUncompressedInputStream(uncPointer, user, password, true)) {
			System.out.write(stream.readAllBytes());
		}
		System.out.flush();
	}
}
