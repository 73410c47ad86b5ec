/*
 * Stand-in for Dropbox's API servers, which can't be reached here: a small working replacement that
 * the SDK talks to through its transport, com.dropbox.core.http.HttpRequestor (Dropbox.requestor).
 * It serves the routes the add-on calls (users/get_current_account, files/list_folder,
 * list_revisions, create_folder_v2, move_v2, upload, download), keeps real files under
 * <folder>/files and every uploaded revision under <folder>/revisions/<path_lower>/<rev>, and
 * answers with the API's JSON (the SDK's own types print as it) and its error codes. Only tokens
 * that it issued are accepted.
 */
package standin;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.files.CreateFolderError;
import com.dropbox.core.v2.files.CreateFolderResult;
import com.dropbox.core.v2.files.DownloadError;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderError;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.ListRevisionsError;
import com.dropbox.core.v2.files.ListRevisionsResult;
import com.dropbox.core.v2.files.LookupError;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.RelocationError;
import com.dropbox.core.v2.files.RelocationResult;
import com.dropbox.core.v2.files.WriteConflictError;
import com.dropbox.core.v2.files.WriteError;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.Name;
import com.dropbox.core.v2.userscommon.AccountType;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class DropboxServer extends HttpRequestor {
    private final File files;
    private final File revisions;
    private final String displayName;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final AtomicLong lastRev = new AtomicLong(System.currentTimeMillis());

    public DropboxServer(File folder, String displayName) {
        this.files = new File(folder, "files");
        this.revisions = new File(folder, "revisions");
        this.displayName = displayName;
        files.mkdirs();
        revisions.mkdirs();
    }

    /** A new access token that this server accepts until it is revoked. */
    public String issueToken() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        tokens.add(token.toString());
        return token.toString();
    }

    public void revokeTokens() {
        tokens.clear();
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return handle(url, headers, new byte[0]);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                return handle(url, headers, body.toByteArray());
            }
        };
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) {
        return startPost(url, headers);
    }

    private synchronized Response handle(String url, Iterable<Header> headers, byte[] body) throws IOException {
        Map<String, String> header = new HashMap<String, String>();
        for (Header h : headers) {
            header.put(h.getKey().toLowerCase(), h.getValue());
        }
        String auth = header.get("authorization");
        if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            return error(401, "invalid_access_token/", "{\".tag\":\"invalid_access_token\"}");
        }
        String route = url.substring(url.indexOf("/2/") + 3);
        Map<String, String> arg = parse(header.containsKey("dropbox-api-arg")
                ? header.get("dropbox-api-arg").getBytes(StandardCharsets.UTF_8) : body);

        if (route.equals("users/get_current_account")) {
            String[] names = displayName.split(" ", 2);
            Name name = new Name(names[0], names.length > 1 ? names[1] : "", names[0], displayName, displayName.substring(0, 1));
            // Every accepted token gets this same fixed account (id, email, locale and names taken
            // from displayName), unlike the real service, which returns the account that the token
            // belongs to.
            return json(new FullAccount(String.format("dbid:%-35s", "standin").replace(' ', 'x'), name, "user@localhost",
                    true, false, "en", "http://localhost/referral", false, AccountType.BASIC).toString());
        }
        File target = find(arg.get("path"));
        if (route.equals("files/list_folder")) {
            if (target == null || !target.isDirectory()) {
                return error(409, "path/not_found/", ListFolderError.path(target == null ? LookupError.NOT_FOUND : LookupError.NOT_FOLDER).toString());
            }
            List<Metadata> entries = new ArrayList<Metadata>();
            File[] children = target.listFiles();
            Arrays.sort(children);
            for (File child : children) {
                entries.add(metadata(child));
            }
            // The whole folder comes back in one page with has_more false. This cursor cannot be
            // continued, because list_folder/continue falls through to the unknown-route answer
            // here, while the real service pages large folders.
            return json(new ListFolderResult(entries, "cursor-" + lastRev.get(), false).toString());
        }
        if (route.equals("files/list_revisions")) {
            if (target == null || !target.isFile()) {
                return error(409, "path/not_found/", ListRevisionsError.path(target == null ? LookupError.NOT_FOUND : LookupError.NOT_FILE).toString());
            }
            List<FileMetadata> entries = new ArrayList<FileMetadata>();
            String[] revs = revisionsOf(target).list();
            Arrays.sort(revs, Collections.reverseOrder());
            int limit = arg.containsKey("limit") ? Integer.parseInt(arg.get("limit")) : 10;
            for (int i = 0; i < revs.length && i < limit; i++) {
                entries.add(fileMetadata(target, new File(revisionsOf(target), revs[i])));
            }
            return json(new ListRevisionsResult(false, entries).toString());
        }
        if (route.equals("files/create_folder_v2")) {
            if (target != null) {
                return error(409, "path/conflict/folder/", CreateFolderError.path(WriteError.conflict(
                        target.isDirectory() ? WriteConflictError.FOLDER : WriteConflictError.FILE)).toString());
            }
            File folder = create(arg.get("path"));
            folder.mkdir();
            return json(new CreateFolderResult((FolderMetadata) metadata(folder)).toString());
        }
        if (route.equals("files/move_v2")) {
            File from = find(arg.get("from_path"));
            if (from == null) {
                return error(409, "from_lookup/not_found/", RelocationError.fromLookup(LookupError.NOT_FOUND).toString());
            }
            if (find(arg.get("to_path")) != null) {
                // The conflict is always reported as a folder, whatever kind of entry is at
                // to_path, whereas the real service names the kind it found.
                return error(409, "to/conflict/", RelocationError.to(WriteError.conflict(WriteConflictError.FOLDER)).toString());
            }
            File to = create(arg.get("to_path"));
            File toRevisions = revisionsOf(to);
            toRevisions.getParentFile().mkdirs();
            revisionsOf(from).renameTo(toRevisions);
            Files.move(from.toPath(), to.toPath());
            return json(new RelocationResult(metadata(to)).toString());
        }
        if (route.equals("files/upload")) {
            // The mode and autorename fields are never read, so every upload overwrites the file
            // and adds a revision. The real service honours the requested write mode, which
            // defaults to add.
            File file = target != null ? target : create(arg.get("path"));
            File revision = new File(revisionsOf(file), String.format("%012x", lastRev.incrementAndGet()));
            revision.getParentFile().mkdirs();
            Files.write(revision.toPath(), body);
            Files.copy(revision.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return json(fileMetadata(file, revision).toString());
        }
        if (route.equals("files/download")) {
            File revision = target == null || !target.isFile() ? null
                    : new File(revisionsOf(target), arg.containsKey("rev") ? arg.get("rev") : newest(target));
            if (revision == null || !revision.isFile()) {
                return error(409, "path/not_found/", DownloadError.path(LookupError.NOT_FOUND).toString());
            }
            Map<String, List<String>> result = new HashMap<String, List<String>>();
            result.put("dropbox-api-result", Collections.singletonList(fileMetadata(target, revision).toString()));
            return new Response(200, new ByteArrayInputStream(Files.readAllBytes(revision.toPath())), result);
        }
        return new Response(400, new ByteArrayInputStream(("Unknown route: " + route).getBytes(StandardCharsets.UTF_8)),
                Collections.<String, List<String>>emptyMap());
    }

    /** The top-level fields of a JSON object, as text. */
    private static Map<String, String> parse(byte[] json) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        JsonParser parser = new JsonFactory().createParser(json);
        if (parser.nextToken() != JsonToken.START_OBJECT) {
            return fields;
        }
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String field = parser.getCurrentName();
            if (parser.nextToken().isScalarValue()) {
                fields.put(field, parser.getText());
            } else {
                parser.skipChildren();
            }
        }
        return fields;
    }

    /** The file or folder at a Dropbox path, matched without regard to case; "" and "/" are the root. */
    private File find(String path) {
        if (path == null) {
            return null;
        }
        File file = files;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            File match = null;
            String[] names = file.isDirectory() ? file.list() : new String[0];
            for (String name : names) {
                if (name.equalsIgnoreCase(part)) {
                    match = new File(file, name);
                }
            }
            if (match == null) {
                return null;
            }
            file = match;
        }
        return file;
    }

    /** Where a new entry at a Dropbox path goes; its parent folders are made as Dropbox makes them. */
    private File create(String path) {
        String trimmed = path.replaceAll("/+$", "");
        int slash = trimmed.lastIndexOf('/');
        File parent = find(trimmed.substring(0, slash));
        if (parent == null) {
            parent = create(trimmed.substring(0, slash));
            parent.mkdirs();
        }
        return new File(parent, trimmed.substring(slash + 1));
    }

    private String pathDisplay(File file) {
        return file.getAbsolutePath().substring(files.getAbsolutePath().length());
    }

    private File revisionsOf(File file) {
        return new File(revisions, pathDisplay(file).toLowerCase());
    }

    private String newest(File file) {
        String[] revs = revisionsOf(file).list();
        Arrays.sort(revs);
        return revs[revs.length - 1];
    }

    private Metadata metadata(File file) {
        if (file.isDirectory()) {
            String path = pathDisplay(file);
            // Ids here are hashes of the lower-case path, so moving an entry changes its id,
            // unlike the real service, where ids stay the same across moves and renames.
            return new FolderMetadata(file.getName(), "id:" + Integer.toHexString(path.toLowerCase().hashCode()),
                    path.toLowerCase(), path, null, null, null, null);
        }
        return fileMetadata(file, new File(revisionsOf(file), newest(file)));
    }

    private FileMetadata fileMetadata(File file, File revision) {
        String path = pathDisplay(file);
        Date modified = new Date(revision.lastModified());
        return FileMetadata.newBuilder(file.getName(), "id:" + Integer.toHexString(path.toLowerCase().hashCode()),
                modified, modified, revision.getName(), revision.length())
                .withPathLower(path.toLowerCase()).withPathDisplay(path).build();
    }

    private static Response json(String json) {
        return new Response(200, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)),
                Collections.singletonMap("X-Dropbox-Request-Id", Collections.singletonList("standin")));
    }

    private static Response error(int status, String summary, String error) {
        String json = "{\"error_summary\":\"" + summary + "\",\"error\":" + error + "}";
        return new Response(status, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)),
                Collections.singletonMap("X-Dropbox-Request-Id", Collections.singletonList("standin")));
    }
}
