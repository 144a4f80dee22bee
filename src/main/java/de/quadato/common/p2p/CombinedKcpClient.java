/*
 * Joins the JSON, stream and FTP KCP client roles into one client type.
 */
package de.quadato.common.p2p;

interface CombinedKcpClient extends KcpJsonClient, KcpStreamClient, KcpFtpClient {}
