package com.lanrebex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import com.sun.net.httpserver.HttpServer;

class UserAgentTest {

	@TempDir
	Path dir;

	@Test
	void expiredAgentPrintsItsMessageAndSendsNoRequest() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		try {
			System.setErr(new PrintStream(captured, true));
			UserAgent ua = new UserAgent();
			assertTrue(captured.toString().contains("HAS EXPIRED"));
			assertThrows(Exception.class, () -> ua.visit("http://localhost:" + server.getAddress().getPort() + "/"));
			assertNull(ua.doc);
			assertEquals(0, requests.get());
		} finally {
			System.setErr(err);
			server.stop(0);
		}
	}

	@Test
	void downloadsAFileOverFtp() throws Exception {
		FakeFtpServer ftp = new FakeFtpServer();
		ftp.setServerControlPort(0);
		ftp.addUserAccount(new UserAccount("user", "secret", "/files"));
		UnixFakeFileSystem fileSystem = new UnixFakeFileSystem();
		fileSystem.add(new FileEntry("/files/data.txt", "hello over ftp"));
		ftp.setFileSystem(fileSystem);
		ftp.start();
		try {
			File target = dir.resolve("data.txt").toFile();
			String base = "ftp://user:secret@localhost:" + ftp.getServerControlPort();
			assertNull(new UserAgent().download(base + "/data.txt", target));
			assertEquals("hello over ftp", Files.readString(target.toPath()));
			assertThrows(ResponseException.class, () -> new UserAgent().download(base + "/missing.txt", dir.resolve("m").toFile()));
		} finally {
			ftp.stop();
		}
	}
}
